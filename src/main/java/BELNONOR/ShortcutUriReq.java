package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ShortcutUriReq extends PrileLia {

    public String launcher = "";
    public String platform = "";
    public String rom = "";
    public ContactItem deviceInfo = null;

    public ShortcutUriReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (launcher != null) {
            _os.write(launcher, 0);
        }
        if (platform != null) {
            _os.write(platform, 1);
        }
        if (rom != null) {
            _os.write(rom, 2);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        launcher = _is.readString(0, false);
        platform = _is.readString(1, false);
        rom = _is.readString(2, false);
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 3, false);
    }

    static ContactItem cache_deviceInfo;

    static {
        cache_deviceInfo = new ContactItem();
    }
}
