package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * The account a sync request is made for, as the account module's wire form.
 * Field tags are assigned in declaration order.
 */
public final class SyncAccountInfo extends PrileLia {

    public AccountInfo2 accountProto = null;

    public SyncAccountInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountProto != null) {
            _os.write(accountProto, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountProto = (AccountInfo2) _is.read(cache_accountProto, 0, false);
    }

    static AccountInfo2 cache_accountProto;

    static {
        cache_accountProto = new AccountInfo2();
    }
}
