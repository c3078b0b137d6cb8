package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for the server areas of a game (command 2204): game id, login way and area type.
 * Field tags are assigned in declaration order.
 */
public final class GameAreaRequest extends PrileLia {

    public String gameId = "";
    public int loginWay = 0;
    public int areaType = 0;

    public GameAreaRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (gameId != null) {
            _os.write(gameId, 0);
        }
        _os.write(loginWay, 1);
        _os.write(areaType, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        gameId = _is.readString(0, false);
        loginWay = _is.read(loginWay, 1, false);
        areaType = _is.read(areaType, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(gameId, "gameId");
        _ds.display(loginWay, "loginWay");
        _ds.display(areaType, "areaType");
    }
}
