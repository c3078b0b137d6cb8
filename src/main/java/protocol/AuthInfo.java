package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of command 7054 (toggle one recycle-bin item): the item id and the account it belongs
 * to.
 * Field tags are assigned in declaration order.
 */
public final class AuthInfo extends PrileLia {

    public int position = 0;
    public String account = "";

    public AuthInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(position, 0);
        if (account != null) {
            _os.write(account, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        position = _is.read(position, 0, false);
        account = _is.readString(1, false);
    }
}
