package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReqHeader extends PrileLia {

    public String account = "";
    public String openId = "";
    public String accessToken = "";
    public int clientType = 0;

    public ReqHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (openId != null) {
            _os.write(openId, 1);
        }
        if (accessToken != null) {
            _os.write(accessToken, 2);
        }
        _os.write(clientType, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        openId = _is.readString(1, false);
        accessToken = _is.readString(2, false);
        clientType = _is.read(clientType, 3, false);
    }
}
