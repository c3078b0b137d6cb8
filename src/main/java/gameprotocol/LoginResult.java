package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Login of the game-package user sent with every game-package request: the login type
 * (1 QQ, 2 WeChat, 0 none) and the result of that login.
 * Field tags are assigned in declaration order.
 */
public final class LoginResult extends PrileLia {

    public int loginType = 0;
    public QqLoginResult qqResult = null;
    public WxLoginResult wxResult = null;

    public LoginResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(loginType, 0);
        if (qqResult != null) {
            _os.write(qqResult, 1);
        }
        if (wxResult != null) {
            _os.write(wxResult, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginType = _is.read(loginType, 0, false);
        qqResult = (QqLoginResult) _is.read(cache_qqResult, 1, false);
        wxResult = (WxLoginResult) _is.read(cache_wxResult, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(loginType, "loginType");
        if (qqResult != null) {
            qqResult.display(_sb, _level + 1);
        }
        if (wxResult != null) {
            wxResult.display(_sb, _level + 1);
        }
    }

    static QqLoginResult cache_qqResult;
    static WxLoginResult cache_wxResult;

    static {
        cache_qqResult = new QqLoginResult();
        cache_wxResult = new WxLoginResult();
    }
}
