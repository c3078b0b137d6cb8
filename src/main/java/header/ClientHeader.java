package header;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of the contact entity requests: account, device, synced version text, login key, header
 * type and version, and the app version.
 * Field tags are assigned in declaration order.
 */
public final class ClientHeader extends PrileLia {

    public String account = "";
    public String deviceId = "";
    public String syncText = "";
    public String loginKey = "";
    public int type = 0;
    public int version = 0;
    public String appVersionName = "";
    public int appVersionCode = 0;

    public ClientHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (deviceId != null) {
            _os.write(deviceId, 1);
        }
        if (syncText != null) {
            _os.write(syncText, 2);
        }
        if (loginKey != null) {
            _os.write(loginKey, 3);
        }
        _os.write(type, 4);
        _os.write(version, 5);
        if (appVersionName != null) {
            _os.write(appVersionName, 6);
        }
        _os.write(appVersionCode, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        deviceId = _is.readString(1, false);
        syncText = _is.readString(2, false);
        loginKey = _is.readString(3, false);
        type = _is.read(type, 4, false);
        version = _is.read(version, 5, false);
        appVersionName = _is.readString(6, false);
        appVersionCode = _is.read(appVersionCode, 7, false);
    }
}
