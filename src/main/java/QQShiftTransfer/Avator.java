package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A contact's photo, named by its MD5 (the photo itself travels as a head stream).
 * Field tags are assigned in declaration order.
 */
public final class Avator extends PrileLia {

    public String avatorMD5 = "";

    public Avator() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (avatorMD5 != null) {
            _os.write(avatorMD5, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        avatorMD5 = _is.readString(0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(avatorMD5, "avatorMD5");
    }
}
