package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AuthCodeResponse extends PrileLia {

    public int result = 0;
    public String loginKey = "";
    public String openId = "";

    public AuthCodeResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        if (openId != null) {
            _os.write(openId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        loginKey = _is.readString(1, false);
        openId = _is.readString(2, false);
    }
}
