package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class MachineCheckRequest extends PrileLia {

    public String deviceId = "";
    public String guid = "";
    public String syncText = "";
    public int checkType = 0;
    public String imei = "";
    public int statusCode = 0;

    public MachineCheckRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceId != null) {
            _os.write(deviceId, 0);
        }
        if (guid != null) {
            _os.write(guid, 1);
        }
        if (syncText != null) {
            _os.write(syncText, 2);
        }
        _os.write(checkType, 3);
        if (imei != null) {
            _os.write(imei, 4);
        }
        _os.write(statusCode, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceId = _is.readString(0, false);
        guid = _is.readString(1, false);
        syncText = _is.readString(2, false);
        checkType = _is.read(checkType, 3, false);
        imei = _is.readString(4, false);
        statusCode = _is.read(statusCode, 5, false);
    }
}
