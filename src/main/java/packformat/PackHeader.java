package packformat;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of a local contact pack: when it was written (seconds since the epoch), by which device
 * and app, and what it holds.
 * Field tags are assigned in declaration order.
 */
public final class PackHeader extends PrileLia {

    public long time = 0;
    public PackAppInfo appInfo = null;
    public PackSummary summary = null;

    public PackHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(time, 0);
        if (appInfo != null) {
            _os.write(appInfo, 1);
        }
        if (summary != null) {
            _os.write(summary, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        time = _is.read(time, 0, false);
        appInfo = (PackAppInfo) _is.read(cache_appInfo, 1, false);
        summary = (PackSummary) _is.read(cache_summary, 2, false);
    }

    static PackAppInfo cache_appInfo;
    static PackSummary cache_summary;

    static {
        cache_appInfo = new PackAppInfo();
        cache_summary = new PackSummary();
    }
}
