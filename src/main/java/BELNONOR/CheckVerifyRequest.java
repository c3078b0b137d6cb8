package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Check of an SMS verification code for a phone number.
 */
public final class CheckVerifyRequest extends PrileLia {

    public LoginIdentity identity = null;
    public String verifyCode = "";

    public CheckVerifyRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (identity != null) {
            _os.write(identity, 0);
        }
        if (verifyCode != null) {
            _os.write(verifyCode, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        identity = (LoginIdentity) _is.read(cache_identity, 0, false);
        verifyCode = _is.readString(1, false);
    }

    static LoginIdentity cache_identity;

    static {
        cache_identity = new LoginIdentity();
    }
}
