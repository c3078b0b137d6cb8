package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for the time of the account's last contact backup.
 */
public final class LastSyncTimeRequest extends PrileLia {

    public String account = "";
    public String deviceId = "";
    public String loginKey = "";
    public String guid = "";

    public LastSyncTimeRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (deviceId != null) {
            _os.write(deviceId, 1);
        }
        if (loginKey != null) {
            _os.write(loginKey, 2);
        }
        if (guid != null) {
            _os.write(guid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        deviceId = _is.readString(1, false);
        loginKey = _is.readString(2, false);
        guid = _is.readString(3, false);
    }
}
