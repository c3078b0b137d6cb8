package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Login key refresh request: the account and the refresh type.
 */
public final class RefreshLoginKeyRequest extends PrileLia {

    public AccountInfo2 accountProto = null;
    public int refreshType = 0;

    public RefreshLoginKeyRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountProto != null) {
            _os.write(accountProto, 0);
        }
        _os.write(refreshType, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountProto = (AccountInfo2) _is.read(cache_accountProto, 0, false);
        refreshType = _is.read(refreshType, 1, false);
    }

    static AccountInfo2 cache_accountProto;

    static {
        cache_accountProto = new AccountInfo2();
    }
}
