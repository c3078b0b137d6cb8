package app.syncdata;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One entry of the server's game data list: its count and status (3 done).
 * Field tags are assigned in declaration order.
 */
public final class GameInfoItem extends PrileLia {

    public int count = 0;
    public int status = 0;

    public GameInfoItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(count, 0);
        _os.write(status, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        count = _is.read(count, 0, false);
        status = _is.read(status, 1, false);
    }
}
