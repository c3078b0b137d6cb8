package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A category of gift packages: name, type and its packages.
 * Field tags are assigned in declaration order.
 */
public final class RemoteCategory extends PrileLia {

    public String name = "";
    public int type = 0;
    public ArrayList<RemoteGame> games = null;

    public RemoteCategory() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        _os.write(type, 1);
        if (games != null) {
            _os.write(games, 2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        type = _is.read(type, 1, false);
        games = (ArrayList<RemoteGame>) _is.read(cache_games, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(name, "name");
        _ds.display(type, "type");
        _ds.display(games, "games");
    }

    static ArrayList<RemoteGame> cache_games;

    static {
        cache_games = new ArrayList<RemoteGame>();
        cache_games.add(new RemoteGame());
    }
}
