package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for the gift packages of one game (command 2203): game id, the user's login and the
 * platform.
 * Field tags are assigned in declaration order.
 */
public final class PackageListRequest extends PrileLia {

    public String gameId = "";
    public LoginResult loginResult = null;
    public int platform = 0;

    public PackageListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (gameId != null) {
            _os.write(gameId, 0);
        }
        if (loginResult != null) {
            _os.write(loginResult, 1);
        }
        _os.write(platform, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        gameId = _is.readString(0, false);
        loginResult = (LoginResult) _is.read(cache_loginResult, 1, false);
        platform = _is.read(platform, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(gameId, "gameId");
        if (loginResult != null) {
            loginResult.display(_sb, _level + 1);
        }
        _ds.display(platform, "platform");
    }

    static LoginResult cache_loginResult;

    static {
        cache_loginResult = new LoginResult();
    }
}
