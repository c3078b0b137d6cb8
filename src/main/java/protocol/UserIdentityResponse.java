package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a user identity request: result, extra code, the server's keys R2 and T3, and
 * whether the identity is new and PIM data should be checked.
 */
public final class UserIdentityResponse extends PrileLia {

    public int result = 0;
    public int extra = 0;
    public String r2 = "";
    public String t3 = "";
    public boolean hasNewIdentity = false;
    public boolean checkPim = false;

    public UserIdentityResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        _os.write(extra, 1);
        if (r2 != null) {
            _os.write(r2, 2);
        }
        if (t3 != null) {
            _os.write(t3, 3);
        }
        _os.write(hasNewIdentity, 4);
        _os.write(checkPim, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        extra = _is.read(extra, 1, false);
        r2 = _is.readString(2, false);
        t3 = _is.readString(3, false);
        hasNewIdentity = _is.read(hasNewIdentity, 4, false);
        checkPim = _is.read(checkPim, 5, false);
    }
}
