package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AuthorizationRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;
    public String account = "";
    public String accessToken = "";

    public AuthorizationRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
        if (account != null) {
            _os.write(account, 1);
        }
        if (accessToken != null) {
            _os.write(accessToken, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
        account = _is.readString(1, false);
        accessToken = _is.readString(2, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
