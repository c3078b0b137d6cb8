package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecommendRequest extends PrileLia {

    public ContactItem deviceInfo = null;
    public ExtraItem extra = null;

    public RecommendRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (extra != null) {
            _os.write(extra, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        extra = (ExtraItem) _is.read(cache_extra, 1, false);
    }

    static ContactItem cache_deviceInfo;
    static ExtraItem cache_extra;

    static {
        cache_deviceInfo = new ContactItem();
        cache_extra = new ExtraItem();
    }
}
