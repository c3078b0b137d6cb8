package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AuthRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;
    public app.protocol.IdentityInfo requestInfo = null;

    public AuthRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
        if (requestInfo != null) {
            _os.write(requestInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
        requestInfo = (app.protocol.IdentityInfo) _is.read(cache_requestInfo, 1, false);
    }

    static AccountInfo2 cache_accountInfo;
    static app.protocol.IdentityInfo cache_requestInfo;

    static {
        cache_accountInfo = new AccountInfo2();
        cache_requestInfo = new app.protocol.IdentityInfo();
    }
}
