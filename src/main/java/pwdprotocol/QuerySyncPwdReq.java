package pwdprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Asks whether the account has a sync password set (command 7032).
 * Field tags are assigned in declaration order.
 */
public final class QuerySyncPwdReq extends PrileLia {

    public AccountInfo2 account = null;

    public QuerySyncPwdReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
    }

    static AccountInfo2 cache_account;

    static {
        cache_account = new AccountInfo2();
    }
}
