package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ExtraData extends PrileLia {

    public String user = "";
    public String syncedText = "";
    public String deviceId = "";
    public String passwordMd5 = "";
    public String ticket = "";

    public ExtraData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (user != null) {
            _os.write(user, 0);
        }
        if (syncedText != null) {
            _os.write(syncedText, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (passwordMd5 != null) {
            _os.write(passwordMd5, 3);
        }
        if (ticket != null) {
            _os.write(ticket, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        user = _is.readString(0, false);
        syncedText = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        passwordMd5 = _is.readString(3, false);
        ticket = _is.readString(4, false);
    }
}
