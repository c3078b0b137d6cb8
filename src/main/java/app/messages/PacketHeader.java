package app.messages;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The account a sync package belongs to (ConfigMessage.details): the account name and its type
 * (1 QQ, 2 mobile, 3 email, 4 facebook).
 * Field tags are assigned in declaration order.
 */
public final class PacketHeader extends PrileLia {

    public String account = "";
    public int accountType = 0;

    public PacketHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        _os.write(accountType, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        accountType = _is.read(accountType, 1, false);
    }
}
