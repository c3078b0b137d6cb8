package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Client to server: reconnecting, with the client's network type and the last package
 * it received.
 * Field tags are assigned in declaration order.
 */
public final class CSReConnect extends PrileLia {

    public int networkType = 0;
    public StuffInfo stuff = null;

    public CSReConnect() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(networkType, 0);
        if (stuff != null) {
            _os.write(stuff, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        networkType = _is.read(networkType, 0, false);
        stuff = (StuffInfo) _is.read(cache_stuff, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(networkType, "networkType");
    }

    static StuffInfo cache_stuff;

    static {
        cache_stuff = new StuffInfo();
    }
}
