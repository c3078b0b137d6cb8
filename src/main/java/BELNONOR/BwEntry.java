package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class BwEntry extends PrileLia {

    public String pkgId = "";

    public BwEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pkgId != null) {
            _os.write(pkgId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pkgId = _is.readString(0, false);
    }
}
