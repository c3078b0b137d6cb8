package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Server to client: reconnected, with the last package the server received.
 * Field tags are assigned in declaration order.
 */
public final class SCReConnect extends PrileLia {

    public StuffInfo stuff = null;

    public SCReConnect() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (stuff != null) {
            _os.write(stuff, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        stuff = (StuffInfo) _is.read(cache_stuff, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);

    }

    static StuffInfo cache_stuff;

    static {
        cache_stuff = new StuffInfo();
    }
}
