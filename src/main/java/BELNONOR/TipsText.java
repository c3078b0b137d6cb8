package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TipsText extends PrileLia {

    public String tip1 = "";
    public String tip2 = "";
    public String tip3 = "";

    public TipsText() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tip1 != null) {
            _os.write(tip1, 0);
        }
        if (tip2 != null) {
            _os.write(tip2, 1);
        }
        if (tip3 != null) {
            _os.write(tip3, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        tip1 = _is.readString(0, false);
        tip2 = _is.readString(1, false);
        tip3 = _is.readString(2, false);
    }
}
