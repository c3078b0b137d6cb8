package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * GetUserIdentity answer: result code, the encrypted key (t2) and value (t3) of the dynamic key
 * exchange, and the identity and account flags.
 * Field tags are assigned in declaration order.
 */
public final class IdentityResponse extends PrileLia {

    public int code = 0;
    public String key = "";
    public String value = "";
    public boolean token = false;
    public boolean accountFlag = false;

    public IdentityResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        if (key != null) {
            _os.write(key, 1);
        }
        if (value != null) {
            _os.write(value, 2);
        }
        _os.write(token, 3);
        _os.write(accountFlag, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        key = _is.readString(1, false);
        value = _is.readString(2, false);
        token = _is.read(token, 3, false);
        accountFlag = _is.read(accountFlag, 4, false);
    }
}
