package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for the account servers: imsi, platform, network level and the account.
 */
public final class AccServerListRequest extends PrileLia {

    public String imsi = "";
    public int platform = 0;
    public short netType = (short) 0;
    public AccountInfo2 accountInfo = null;

    public AccServerListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imsi != null) {
            _os.write(imsi, 0);
        }
        _os.write(platform, 1);
        _os.write(netType, 2);
        if (accountInfo != null) {
            _os.write(accountInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imsi = _is.readString(0, false);
        platform = _is.read(platform, 1, false);
        netType = _is.read(netType, 2, false);
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 3, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
