package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A game that has gift packages, as the server lists it: id, name, icon, package name and
 * the channel it is served on (1 is the app-store channel).
 * Field tags are assigned in declaration order.
 */
public final class RemoteGameInfo extends PrileLia {

    public String gameId = "";
    public String gameName = "";
    public String iconUrl = "";
    public String packageName = "";
    public int channel = 0;

    public RemoteGameInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (gameId != null) {
            _os.write(gameId, 0);
        }
        if (gameName != null) {
            _os.write(gameName, 1);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 2);
        }
        if (packageName != null) {
            _os.write(packageName, 3);
        }
        _os.write(channel, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        gameId = _is.readString(0, false);
        gameName = _is.readString(1, false);
        iconUrl = _is.readString(2, false);
        packageName = _is.readString(3, false);
        channel = _is.read(channel, 4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(gameId, "gameId");
        _ds.display(gameName, "gameName");
        _ds.display(iconUrl, "iconUrl");
        _ds.display(packageName, "packageName");
        _ds.display(channel, "channel");
    }
}
