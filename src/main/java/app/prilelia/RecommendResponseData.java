package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One recommended app (item) and whether it may be used (valid).
 * Field tags are assigned in declaration order.
 */
public final class RecommendResponseData extends PrileLia {

    public ConfigFileResponse item = null;
    public boolean valid = false;

    public RecommendResponseData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (item != null) {
            _os.write(item, 0);
        }
        _os.write(valid, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        item = (ConfigFileResponse) _is.read(cache_item, 0, false);
        valid = _is.read(valid, 1, false);
    }

    static ConfigFileResponse cache_item;

    static {
        cache_item = new ConfigFileResponse();
    }
}
