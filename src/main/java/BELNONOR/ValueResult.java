package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ValueResult extends PrileLia {

    public String value = "";
    public int checked = 0;
    public String label = "";
    public float score = 0.0f;

    public ValueResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (value != null) {
            _os.write(value, 0);
        }
        _os.write(checked, 1);
        if (label != null) {
            _os.write(label, 2);
        }
        _os.write(score, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        value = _is.readString(0, false);
        checked = _is.read(checked, 1, false);
        label = _is.readString(2, false);
        score = _is.read(score, 3, false);
    }
}
