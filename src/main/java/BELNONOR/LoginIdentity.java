package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Identity part of a mobile login or registration: type, sync text, device, OS and app version,
 * phone number, language and gid.
 */
public final class LoginIdentity extends PrileLia {

    public int type = 0;
    public String syncedText = "";
    public String deviceId = "";
    public String osVersion = "";
    public String version = "";
    public String phoneNumber = "";
    public int lang = 0;
    public String gid = "";

    public LoginIdentity() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (syncedText != null) {
            _os.write(syncedText, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (osVersion != null) {
            _os.write(osVersion, 3);
        }
        if (version != null) {
            _os.write(version, 4);
        }
        if (phoneNumber != null) {
            _os.write(phoneNumber, 5);
        }
        _os.write(lang, 6);
        if (gid != null) {
            _os.write(gid, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        syncedText = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        osVersion = _is.readString(3, false);
        version = _is.readString(4, false);
        phoneNumber = _is.readString(5, false);
        lang = _is.read(lang, 6, false);
        gid = _is.readString(7, false);
    }
}
