package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * User identity request: whether it is for the auto-backup account, the account, the device
 * identity, the request type and the client's encrypted dynamic key R1.
 */
public final class UserIdentityRequest extends PrileLia {

    public boolean autoBackup = false;
    public AccountInfo2 accountInfo = null;
    public IdentityInfo identityInfo = null;
    public int requestType = 0;
    public String keyR1 = "";

    public UserIdentityRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(autoBackup, 0);
        if (accountInfo != null) {
            _os.write(accountInfo, 1);
        }
        if (identityInfo != null) {
            _os.write(identityInfo, 2);
        }
        _os.write(requestType, 3);
        if (keyR1 != null) {
            _os.write(keyR1, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        autoBackup = _is.read(autoBackup, 0, false);
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 1, false);
        identityInfo = (IdentityInfo) _is.read(cache_identityInfo, 2, false);
        requestType = _is.read(requestType, 3, false);
        keyR1 = _is.readString(4, false);
    }

    static AccountInfo2 cache_accountInfo;
    static IdentityInfo cache_identityInfo;

    static {
        cache_accountInfo = new AccountInfo2();
        cache_identityInfo = new IdentityInfo();
    }
}
