package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Account part of a space request.
 */
public final class AccountReq extends PrileLia {

    public protocol.AccountInfo2 accountInfo = null;

    public AccountReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (protocol.AccountInfo2) _is.read(cache_accountInfo, 0, false);
    }

    static protocol.AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new protocol.AccountInfo2();
    }
}
