package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Ends the sync, with the device profile (a).
 * Field tags are assigned in declaration order.
 */
public final class SyncEndReq extends PrileLia {

    public SyncSetting a = null;

    public SyncEndReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SyncSetting) _is.read(cache_a, 0, false);
    }

    static SyncSetting cache_a;

    static {
        cache_a = new SyncSetting();
    }
}
