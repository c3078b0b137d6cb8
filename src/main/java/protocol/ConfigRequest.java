package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ConfigRequest extends PrileLia {

    public int version = 0;
    public byte[] accountData = null;
    public AccountInfo2 accountInfo = null;

    public ConfigRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(version, 0);
        if (accountData != null) {
            _os.write(accountData, 1);
        }
        if (accountInfo != null) {
            _os.write(accountInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        version = _is.read(version, 0, false);
        accountData = _is.read(cache_accountData, 1, false);
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 2, false);
    }

    static byte[] cache_accountData;
    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountData = new byte[1];
        cache_accountInfo = new AccountInfo2();
    }
}
