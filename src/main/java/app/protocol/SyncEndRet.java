package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * End of the sync: the info head (a) and the server's counts: added (b), modified (c), deleted (d),
 * failed (e), invalid (f) and total (g).
 * Field tags are assigned in declaration order.
 */
public final class SyncEndRet extends PrileLia {

    public SyncInfoHead a = null;
    public int b = 0;
    public int c = 0;
    public int d = 0;
    public int e = 0;
    public int f = 0;
    public int g = 0;

    public SyncEndRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
        _os.write(c, 2);
        _os.write(d, 3);
        _os.write(e, 4);
        _os.write(f, 5);
        _os.write(g, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SyncInfoHead) _is.read(cache_a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
        d = _is.read(d, 3, false);
        e = _is.read(e, 4, false);
        f = _is.read(f, 5, false);
        g = _is.read(g, 6, false);
    }

    static SyncInfoHead cache_a;

    static {
        cache_a = new SyncInfoHead();
    }
}
