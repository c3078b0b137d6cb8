package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request to receive a gift package (command 2206): login, game, area and role, the QQ or
 * WeChat target, destination, platform and source.
 * Field tags are assigned in declaration order.
 */
public final class ReceivePackageRequest extends PrileLia {

    public LoginResult loginResult = null;
    public String gameId = "";
    public String areaId = "";
    public String roleId = "";
    public String roleName = "";
    public String targetQQ = "";
    public String targetWx = "";
    public int dest = 0;
    public int platform = 0;
    public int source = 0;

    public ReceivePackageRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginResult != null) {
            _os.write(loginResult, 0);
        }
        if (gameId != null) {
            _os.write(gameId, 1);
        }
        if (areaId != null) {
            _os.write(areaId, 2);
        }
        if (roleId != null) {
            _os.write(roleId, 3);
        }
        if (roleName != null) {
            _os.write(roleName, 4);
        }
        if (targetQQ != null) {
            _os.write(targetQQ, 5);
        }
        if (targetWx != null) {
            _os.write(targetWx, 6);
        }
        _os.write(dest, 7);
        _os.write(platform, 8);
        _os.write(source, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginResult = (LoginResult) _is.read(cache_loginResult, 0, false);
        gameId = _is.readString(1, false);
        areaId = _is.readString(2, false);
        roleId = _is.readString(3, false);
        roleName = _is.readString(4, false);
        targetQQ = _is.readString(5, false);
        targetWx = _is.readString(6, false);
        dest = _is.read(dest, 7, false);
        platform = _is.read(platform, 8, false);
        source = _is.read(source, 9, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        if (loginResult != null) {
            loginResult.display(_sb, _level + 1);
        }
        _ds.display(gameId, "gameId");
        _ds.display(areaId, "areaId");
        _ds.display(roleId, "roleId");
        _ds.display(roleName, "roleName");
        _ds.display(targetQQ, "targetQQ");
        _ds.display(targetWx, "targetWx");
        _ds.display(dest, "dest");
        _ds.display(platform, "platform");
        _ds.display(source, "source");
    }

    static LoginResult cache_loginResult;

    static {
        cache_loginResult = new LoginResult();
    }
}
