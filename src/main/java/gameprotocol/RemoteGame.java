package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One gift package of a category: id, button, name, icon, description, the game's package
 * name, download url and extra text.
 * Field tags are assigned in declaration order.
 */
public final class RemoteGame extends PrileLia {

    public int gameId = 0;
    public RemoteButton button = null;
    public String gameName = "";
    public String iconUrl = "";
    public String description = "";
    public String packageName = "";
    public String downloadUrl = "";
    public String extraInfo = "";

    public RemoteGame() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(gameId, 0);
        if (button != null) {
            _os.write(button, 1);
        }
        if (gameName != null) {
            _os.write(gameName, 2);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (description != null) {
            _os.write(description, 4);
        }
        if (packageName != null) {
            _os.write(packageName, 5);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 6);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        gameId = _is.read(gameId, 0, false);
        button = (RemoteButton) _is.read(cache_button, 1, false);
        gameName = _is.readString(2, false);
        iconUrl = _is.readString(3, false);
        description = _is.readString(4, false);
        packageName = _is.readString(5, false);
        downloadUrl = _is.readString(6, false);
        extraInfo = _is.readString(7, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(gameId, "gameId");
        if (button != null) {
            button.display(_sb, _level + 1);
        }
        _ds.display(gameName, "gameName");
        _ds.display(iconUrl, "iconUrl");
        _ds.display(description, "description");
        _ds.display(packageName, "packageName");
        _ds.display(downloadUrl, "downloadUrl");
        _ds.display(extraInfo, "extraInfo");
    }

    static RemoteButton cache_button;

    static {
        cache_button = new RemoteButton();
    }
}
