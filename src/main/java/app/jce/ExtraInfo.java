package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Five free extra texts of a profile.
 * Field tags are assigned in declaration order.
 */
public final class ExtraInfo extends PrileLia {

    public String first = "";
    public String second = "";
    public String third = "";
    public String fourth = "";
    public String fifth = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (first != null) {
            _os.write(first, 0);
        }
        if (second != null) {
            _os.write(second, 1);
        }
        if (third != null) {
            _os.write(third, 2);
        }
        if (fourth != null) {
            _os.write(fourth, 3);
        }
        if (fifth != null) {
            _os.write(fifth, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        first = _is.read(first, 0, false);
        second = _is.read(second, 1, false);
        third = _is.read(third, 2, false);
        fourth = _is.read(fourth, 3, false);
        fifth = _is.read(fifth, 4, false);
    }
}
