package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftKey extends PrileLia {

    public String softName = "";
    public String version = "";

    public SoftKey() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (softName != null) {
            _os.write(softName, 0);
        }
        if (version != null) {
            _os.write(version, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        softName = _is.readString(0, false);
        version = _is.readString(1, false);
    }
}
