package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class UserInfo extends PrileLia {

    public String imei = "";
    public String phone = "";
    public String syncedText = "";
    public String osVersion = "";
    public ClientVersion clientVersion = null;
    public String model = "";
    public int versionCode = 0;
    public String extra = "";

    public UserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (phone != null) {
            _os.write(phone, 1);
        }
        if (syncedText != null) {
            _os.write(syncedText, 2);
        }
        if (osVersion != null) {
            _os.write(osVersion, 3);
        }
        if (clientVersion != null) {
            _os.write(clientVersion, 4);
        }
        if (model != null) {
            _os.write(model, 5);
        }
        _os.write(versionCode, 6);
        if (extra != null) {
            _os.write(extra, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imei = _is.readString(0, false);
        phone = _is.readString(1, false);
        syncedText = _is.readString(2, false);
        osVersion = _is.readString(3, false);
        clientVersion = (ClientVersion) _is.read(cache_clientVersion, 4, false);
        model = _is.readString(5, false);
        versionCode = _is.read(versionCode, 6, false);
        extra = _is.readString(7, false);
    }

    static ClientVersion cache_clientVersion;

    static {
        cache_clientVersion = new ClientVersion();
    }
}
