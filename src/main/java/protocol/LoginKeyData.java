package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * New keys of a login key refresh: login key and refresh key.
 */
public final class LoginKeyData extends PrileLia {

    public String loginKey = "";
    public String refreshKey = "";

    public LoginKeyData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginKey != null) {
            _os.write(loginKey, 0);
        }
        if (refreshKey != null) {
            _os.write(refreshKey, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginKey = _is.readString(0, false);
        refreshKey = _is.readString(1, false);
    }
}
