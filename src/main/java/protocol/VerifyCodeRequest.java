package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class VerifyCodeRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;
    public int codeType = 0;
    public String account = "";
    public int type = 0;
    public String verifyCode = "";

    public VerifyCodeRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
        _os.write(codeType, 1);
        if (account != null) {
            _os.write(account, 2);
        }
        _os.write(type, 3);
        if (verifyCode != null) {
            _os.write(verifyCode, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
        codeType = _is.read(codeType, 1, false);
        account = _is.readString(2, false);
        type = _is.read(type, 3, false);
        verifyCode = _is.readString(4, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
