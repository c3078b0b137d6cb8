package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One reported event: its key and the app it concerns.
 * Field tags are assigned in declaration order.
 */
public final class RequestItem extends PrileLia {

    public String key = "";
    public AppItem appItem = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (appItem != null) {
            _os.write(appItem, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        appItem = (AppItem) _is.read(cache_appItem, 1, false);
    }

    static AppItem cache_appItem = new AppItem();
}
