package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Mobile login: identity and password md5.
 */
public final class MobileLoginRequest extends PrileLia {

    public LoginIdentity loginInfo = null;
    public String password = "";

    public MobileLoginRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginInfo != null) {
            _os.write(loginInfo, 0);
        }
        if (password != null) {
            _os.write(password, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginInfo = (LoginIdentity) _is.read(cache_loginInfo, 0, false);
        password = _is.readString(1, false);
    }

    static LoginIdentity cache_loginInfo;

    static {
        cache_loginInfo = new LoginIdentity();
    }
}
