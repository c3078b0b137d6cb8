package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request to cancel the account (command 7230): account type, account, its credential and the
 * device guid.
 * Field tags are assigned in declaration order.
 */
public final class AccountCancelReq extends PrileLia {

    public int accountType = 0;
    public String account = "";
    public String credential = "";
    public String guid = "";

    public AccountCancelReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountType, 0);
        if (account != null) {
            _os.write(account, 1);
        }
        if (credential != null) {
            _os.write(credential, 2);
        }
        if (guid != null) {
            _os.write(guid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountType = _is.read(accountType, 0, false);
        account = _is.readString(1, false);
        credential = _is.readString(2, false);
        guid = _is.readString(3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(accountType, "accountType");
        _ds.display(account, "account");
        _ds.display(credential, "credential");
        _ds.display(guid, "guid");
    }
}
