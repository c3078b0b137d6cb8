package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to sync init: task id (a), index (b) and the transfer parameters (c).
 * Field tags are assigned in declaration order.
 */
public final class SyncInitRet extends PrileLia {

    public int a = 0;
    public int b = 0;
    public SyncInitInfo c = null;

    public SyncInitRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        if (c != null) {
            _os.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = (SyncInitInfo) _is.read(cache_c, 2, false);
    }

    static SyncInitInfo cache_c;

    static {
        cache_c = new SyncInitInfo();
    }
}
