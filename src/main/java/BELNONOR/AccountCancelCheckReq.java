package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request to check whether the account can be cancelled (command 7202): whether this is the
 * final check before cancelling, and the account.
 * Field tags are assigned in declaration order.
 */
public final class AccountCancelCheckReq extends PrileLia {

    public boolean checkFor = false;
    public String account = "";

    public AccountCancelCheckReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(checkFor, 0);
        if (account != null) {
            _os.write(account, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        checkFor = _is.read(checkFor, 0, false);
        account = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(checkFor ? 1 : 0, "checkFor");
        _ds.display(account, "account");
    }
}
