package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppDetailRequest extends PrileLia {

    public ContactItem deviceInfo = null;
    public String packageName = "";
    public String url = "";
    public String content = "";

    public AppDetailRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        packageName = _is.readString(1, false);
        url = _is.readString(2, false);
        content = _is.readString(3, false);
    }

    static ContactItem cache_deviceInfo;

    static {
        cache_deviceInfo = new ContactItem();
    }
}
