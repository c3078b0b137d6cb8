package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TypedValue extends PrileLia {

    public int type = 0;
    public int value = 0;

    public TypedValue() {
    }

    public TypedValue(int type, int value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(value, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        value = _is.read(value, 1, false);
    }
}
