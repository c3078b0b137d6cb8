package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Validation (registration) of a phone number with its password md5 and a type.
 */
public final class ValidateMobileRequest extends PrileLia {

    public LoginIdentity identity = null;
    public String passwordMd5 = "";
    public byte type = (byte) 0;

    public ValidateMobileRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (identity != null) {
            _os.write(identity, 0);
        }
        if (passwordMd5 != null) {
            _os.write(passwordMd5, 1);
        }
        _os.write(type, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        identity = (LoginIdentity) _is.read(cache_identity, 0, false);
        passwordMd5 = _is.readString(1, false);
        type = _is.read(type, 2, false);
    }

    static LoginIdentity cache_identity;

    static {
        cache_identity = new LoginIdentity();
    }
}
