package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class UserInfoResp extends PrileLia {

    public int result = 0;
    public WCUserInfo userInfo = null;

    public UserInfoResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (userInfo != null) {
            _os.write(userInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        userInfo = (WCUserInfo) _is.read(cache_userInfo, 1, false);
    }

    static WCUserInfo cache_userInfo;

    static {
        cache_userInfo = new WCUserInfo();
    }
}
