package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CommentHeader extends PrileLia {

    public String account = "";
    public String loginKey = "";
    public int loginType = 0;

    public CommentHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        _os.write(loginType, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        loginKey = _is.readString(1, false);
        loginType = _is.read(loginType, 2, false);
    }
}
