package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Asks the server to roll the account's contacts back to a backup version.
 * Field tags are assigned in declaration order.
 */
public final class RollBackRequest extends PrileLia {

    public AccountInfo2 accountProto = null;
    public IdentityInfo identity = null;
    public int versionId = 0;

    public RollBackRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountProto != null) {
            _os.write(accountProto, 0);
        }
        if (identity != null) {
            _os.write(identity, 1);
        }
        _os.write(versionId, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountProto = (AccountInfo2) _is.read(cache_accountProto, 0, false);
        identity = (IdentityInfo) _is.read(cache_identity, 1, false);
        versionId = _is.read(versionId, 2, false);
    }

    static AccountInfo2 cache_accountProto;
    static IdentityInfo cache_identity;

    static {
        cache_accountProto = new AccountInfo2();
        cache_identity = new IdentityInfo();
    }
}
