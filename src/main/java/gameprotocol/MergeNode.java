package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for the roles of the user in one game area (command 2205): login, game id, act type,
 * area id, role name, gender and platform.
 * Field tags are assigned in declaration order.
 */
public final class MergeNode extends PrileLia {

    public LoginResult loginResult = null;
    public String gameId = "";
    public int actType = 0;
    public String areaId = "";
    public String roleName = "";
    public int gender = 0;
    public int platform = 0;

    public MergeNode() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginResult != null) {
            _os.write(loginResult, 0);
        }
        if (gameId != null) {
            _os.write(gameId, 1);
        }
        _os.write(actType, 2);
        if (areaId != null) {
            _os.write(areaId, 3);
        }
        if (roleName != null) {
            _os.write(roleName, 4);
        }
        _os.write(gender, 5);
        _os.write(platform, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginResult = (LoginResult) _is.read(cache_loginResult, 0, false);
        gameId = _is.readString(1, false);
        actType = _is.read(actType, 2, false);
        areaId = _is.readString(3, false);
        roleName = _is.readString(4, false);
        gender = _is.read(gender, 5, false);
        platform = _is.read(platform, 6, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        if (loginResult != null) {
            loginResult.display(_sb, _level + 1);
        }
        _ds.display(gameId, "gameId");
        _ds.display(actType, "actType");
        _ds.display(areaId, "areaId");
        _ds.display(roleName, "roleName");
        _ds.display(gender, "gender");
        _ds.display(platform, "platform");
    }

    static LoginResult cache_loginResult;

    static {
        cache_loginResult = new LoginResult();
    }
}
