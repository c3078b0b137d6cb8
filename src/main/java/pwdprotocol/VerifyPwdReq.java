package pwdprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Checks the sync password (MD5 hex of it) of an account (command 7031).
 * Field tags are assigned in declaration order.
 */
public final class VerifyPwdReq extends PrileLia {

    public AccountInfo2 account = null;
    public String pwdMd5 = "";

    public VerifyPwdReq() {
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
