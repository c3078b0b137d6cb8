package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Common part of a statistics request: device guid, sync text, platform and the account with its login key.
 */
public final class CommInfo extends PrileLia {

    public String guid = "";
    public String lc = "";
    public int platform = 0;
    public String loginKey = "";
    public String account = "";

    public CommInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (lc != null) {
            _os.write(lc, 1);
        }
        _os.write(platform, 2);
        if (loginKey != null) {
            _os.write(loginKey, 3);
        }
        if (account != null) {
            _os.write(account, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
        lc = _is.readString(1, false);
        platform = _is.read(platform, 2, false);
        loginKey = _is.readString(3, false);
        account = _is.readString(4, false);
    }
}
