package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The user's public profile: nickname and avatar address.
 * Field tags are assigned in declaration order.
 */
public final class Status extends PrileLia {

    public String nickName = "";
    public String headImgUrl = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (nickName != null) {
            _os.write(nickName, 0);
        }
        if (headImgUrl != null) {
            _os.write(headImgUrl, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        nickName = _is.read(nickName, 0, false);
        headImgUrl = _is.read(headImgUrl, 1, false);
    }
}
