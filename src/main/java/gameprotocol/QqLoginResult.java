package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * QQ login of the game-package user: uin, nick name, avatar, union id and the login keys.
 * Field tags are assigned in declaration order.
 */
public final class QqLoginResult extends PrileLia {

    public String uin = "";
    public String nickName = "";
    public String avatarUrl = "";
    public String unionId = "";
    public String loginKey = "";
    public String recycleKey = "";

    public QqLoginResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (uin != null) {
            _os.write(uin, 0);
        }
        if (nickName != null) {
            _os.write(nickName, 1);
        }
        if (avatarUrl != null) {
            _os.write(avatarUrl, 2);
        }
        if (unionId != null) {
            _os.write(unionId, 3);
        }
        if (loginKey != null) {
            _os.write(loginKey, 4);
        }
        if (recycleKey != null) {
            _os.write(recycleKey, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        uin = _is.readString(0, false);
        nickName = _is.readString(1, false);
        avatarUrl = _is.readString(2, false);
        unionId = _is.readString(3, false);
        loginKey = _is.readString(4, false);
        recycleKey = _is.readString(5, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(uin, "uin");
        _ds.display(nickName, "nickName");
        _ds.display(avatarUrl, "avatarUrl");
        _ds.display(unionId, "unionId");
        _ds.display(loginKey, "loginKey");
        _ds.display(recycleKey, "recycleKey");
    }
}
