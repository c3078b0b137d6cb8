package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks the server for the account's cloud backup versions (time machines).
 * Field tags are assigned in declaration order.
 */
public final class GetTimeMachinesRequest extends PrileLia {

    public AccountInfo account = null;

    public GetTimeMachinesRequest() {
    }

    public GetTimeMachinesRequest(AccountInfo account) {
        this.account = account;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo) _is.read(cache_account, 0, false);
    }

    static AccountInfo cache_account;

    static {
        cache_account = new AccountInfo();
    }
}
