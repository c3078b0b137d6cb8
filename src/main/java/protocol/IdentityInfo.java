package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Device identity sent with a user identity request.
 */
public final class IdentityInfo extends PrileLia {

    public String imei = "";
    public String imsi = "";
    public String deviceId = "";
    public String model = "";
    public String channel = "";
    public short osVersion = (short) 0;
    public short netType = (short) 0;
    public int platform = 0;
    public int clientType = 0;
    public String extra = "";
    public int statusCode = 0;

    public IdentityInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (imsi != null) {
            _os.write(imsi, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (model != null) {
            _os.write(model, 3);
        }
        if (channel != null) {
            _os.write(channel, 4);
        }
        _os.write(osVersion, 5);
        _os.write(netType, 6);
        _os.write(platform, 7);
        _os.write(clientType, 8);
        if (extra != null) {
            _os.write(extra, 9);
        }
        _os.write(statusCode, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imei = _is.readString(0, false);
        imsi = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        model = _is.readString(3, false);
        channel = _is.readString(4, false);
        osVersion = _is.read(osVersion, 5, false);
        netType = _is.read(netType, 6, false);
        platform = _is.read(platform, 7, false);
        clientType = _is.read(clientType, 8, false);
        extra = _is.readString(9, false);
        statusCode = _is.read(statusCode, 10, false);
    }
}
