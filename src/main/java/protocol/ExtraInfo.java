package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * An extra value of a download command: a code, a text and a value.
 * Field tags are assigned in declaration order.
 */
public final class ExtraInfo extends PrileLia {

    public int code = 0;
    public String text = "";
    public String value = "";

    public ExtraInfo() {
    }

    public ExtraInfo(String value) {
        this.value = value;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        if (text != null) {
            _os.write(text, 1);
        }
        if (value != null) {
            _os.write(value, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        text = _is.read(text, 1, false);
        value = _is.read(value, 2, false);
    }
}
