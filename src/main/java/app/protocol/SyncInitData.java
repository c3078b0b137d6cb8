package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Init data: the info head (a) and the account's rank (b).
 * Field tags are assigned in declaration order.
 */
public final class SyncInitData extends PrileLia {

    public SyncInfoHead a = null;
    public int b = 0;

    public SyncInitData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SyncInfoHead) _is.read(cache_a, 0, false);
        b = _is.read(b, 1, false);
    }

    static SyncInfoHead cache_a;

    static {
        cache_a = new SyncInfoHead();
    }
}
