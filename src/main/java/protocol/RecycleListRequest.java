package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecycleListRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;
    public String requestId = "";
    public short number = 0;
    public int mode = 0;
    public String password = "";
    public int sequence = 0;
    public int version = 0;
    public int enabledFlag = 0;

    public RecycleListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
        if (requestId != null) {
            _os.write(requestId, 1);
        }
        _os.write(number, 2);
        _os.write(mode, 3);
        if (password != null) {
            _os.write(password, 4);
        }
        _os.write(sequence, 5);
        _os.write(version, 6);
        _os.write(enabledFlag, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
        requestId = _is.readString(1, false);
        number = _is.read(number, 2, false);
        mode = _is.read(mode, 3, false);
        password = _is.readString(4, false);
        sequence = _is.read(sequence, 5, false);
        version = _is.read(version, 6, false);
        enabledFlag = _is.read(enabledFlag, 7, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
