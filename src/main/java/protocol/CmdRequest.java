package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CmdRequest extends PrileLia {

    public int operation = 0;
    public String code = "";
    public String value = "";
    public String accountNumber = "";
    public AccountInfo2 accountInfo = null;
    public String name = "";
    public byte flag = 0;

    public CmdRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(operation, 0);
        if (code != null) {
            _os.write(code, 1);
        }
        if (value != null) {
            _os.write(value, 2);
        }
        if (accountNumber != null) {
            _os.write(accountNumber, 3);
        }
        if (accountInfo != null) {
            _os.write(accountInfo, 4);
        }
        if (name != null) {
            _os.write(name, 5);
        }
        _os.write(flag, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        operation = _is.read(operation, 0, false);
        code = _is.readString(1, false);
        value = _is.readString(2, false);
        accountNumber = _is.readString(3, false);
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 4, false);
        name = _is.readString(5, false);
        flag = _is.read(flag, 6, false);
    }

    static AccountInfo2 cache_accountInfo;

    static {
        cache_accountInfo = new AccountInfo2();
    }
}
