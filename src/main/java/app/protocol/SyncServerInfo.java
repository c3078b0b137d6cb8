package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Media limits and connect timeout sent at init: video width (a), height (b) and timeout (c).
 * Field tags are assigned in declaration order.
 */
public final class SyncServerInfo extends PrileLia {

    public short a = (short) 0;
    public short b = (short) 0;
    public int c = 0;

    public SyncServerInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        _os.write(c, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
    }
}
