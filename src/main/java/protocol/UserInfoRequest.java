package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class UserInfoRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;

    public UserInfoRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
