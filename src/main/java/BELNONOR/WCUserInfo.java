package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class WCUserInfo extends PrileLia {

    public String headUrl = "";
    public String nickname = "";
    public String headImgUrl = "";
    public String nickName = "";

    public WCUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (headUrl != null) {
            _os.write(headUrl, 0);
        }
        if (nickname != null) {
            _os.write(nickname, 1);
        }
        if (headImgUrl != null) {
            _os.write(headImgUrl, 2);
        }
        if (nickName != null) {
            _os.write(nickName, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        headUrl = _is.readString(0, false);
        nickname = _is.readString(1, false);
        headImgUrl = _is.readString(2, false);
        nickName = _is.readString(3, false);
    }
}
