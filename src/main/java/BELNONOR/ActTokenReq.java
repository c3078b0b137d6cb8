package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ActTokenReq extends PrileLia {

    public String actId = "";
    public String auth = "";
    public String accountId = "";
    public String loginKey = "";

    public ActTokenReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (actId != null) {
            _os.write(actId, 0);
        }
        if (auth != null) {
            _os.write(auth, 1);
        }
        if (accountId != null) {
            _os.write(accountId, 2);
        }
        if (loginKey != null) {
            _os.write(loginKey, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        actId = _is.readString(0, false);
        auth = _is.readString(1, false);
        accountId = _is.readString(2, false);
        loginKey = _is.readString(3, false);
    }
}
