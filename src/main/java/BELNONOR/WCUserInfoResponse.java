package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class WCUserInfoResponse extends PrileLia {

    public int resultCode = 0;
    public WCUserInfo userInfo = null;

    public WCUserInfoResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (userInfo != null) {
            _os.write(userInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        userInfo = (WCUserInfo) _is.read(cache_userInfo, 1, false);
    }

    static WCUserInfo cache_userInfo;

    static {
        cache_userInfo = new WCUserInfo();
    }
}
