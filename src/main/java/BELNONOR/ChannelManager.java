package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ChannelManager extends PrileLia {

    public String pkgId = "";
    public int status = 0;

    public ChannelManager() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pkgId != null) {
            _os.write(pkgId, 0);
        }
        _os.write(status, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pkgId = _is.readString(0, false);
        status = _is.read(status, 1, false);
    }
}
