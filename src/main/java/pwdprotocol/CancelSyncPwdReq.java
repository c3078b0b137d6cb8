package pwdprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Removes the sync password of an account, proven by the MD5 hex of it (command 7071).
 * Field tags are assigned in declaration order.
 */
public final class CancelSyncPwdReq extends PrileLia {

    public AccountInfo2 account = null;
    public String pwdMd5 = "";

    public CancelSyncPwdReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (pwdMd5 != null) {
            _os.write(pwdMd5, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        pwdMd5 = _is.readString(1, false);
    }

    static AccountInfo2 cache_account;

    static {
        cache_account = new AccountInfo2();
    }
}
