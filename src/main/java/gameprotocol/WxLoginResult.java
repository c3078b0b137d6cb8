package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * WeChat login of the game-package user: the QQ-side open id and access token and the
 * WeChat access token.
 * Field tags are assigned in declaration order.
 */
public final class WxLoginResult extends PrileLia {

    public String openId = "";
    public String accessToken = "";
    public String wxAccessToken = "";

    public WxLoginResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (openId != null) {
            _os.write(openId, 0);
        }
        if (accessToken != null) {
            _os.write(accessToken, 1);
        }
        if (wxAccessToken != null) {
            _os.write(wxAccessToken, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        openId = _is.readString(0, false);
        accessToken = _is.readString(1, false);
        wxAccessToken = _is.readString(2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(openId, "openId");
        _ds.display(accessToken, "accessToken");
        _ds.display(wxAccessToken, "wxAccessToken");
    }
}
