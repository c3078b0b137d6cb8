package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReservationAccount extends PrileLia {

    public String accountId = "";
    public String accountName = "";
    public int status = 0;

    public ReservationAccount() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountId != null) {
            _os.write(accountId, 0);
        }
        if (accountName != null) {
            _os.write(accountName, 1);
        }
        _os.write(status, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountId = _is.readString(0, false);
        accountName = _is.readString(1, false);
        status = _is.read(status, 2, false);
    }
}
