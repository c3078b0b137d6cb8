package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The device a rollback request comes from: its ids, maker, model, system, network level and the
 * client's protocol version, type, extra text and status code.
 * Field tags are assigned in declaration order.
 */
public final class IdentityInfo extends PrileLia {

    public String imei = "";
    public String deviceId = "";
    public String manufacturer = "";
    public String model = "";
    public String osVersion = "";
    public short platformType = (short) 0;
    public short networkLevel = (short) 0;
    public int protocolVersion = 0;
    public int clientType = 0;
    public String extraInfo = "";
    public int statusCode = 0;

    public IdentityInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (deviceId != null) {
            _os.write(deviceId, 1);
        }
        if (manufacturer != null) {
            _os.write(manufacturer, 2);
        }
        if (model != null) {
            _os.write(model, 3);
        }
        if (osVersion != null) {
            _os.write(osVersion, 4);
        }
        _os.write(platformType, 5);
        _os.write(networkLevel, 6);
        _os.write(protocolVersion, 7);
        _os.write(clientType, 8);
        if (extraInfo != null) {
            _os.write(extraInfo, 9);
        }
        _os.write(statusCode, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imei = _is.readString(0, false);
        deviceId = _is.readString(1, false);
        manufacturer = _is.readString(2, false);
        model = _is.readString(3, false);
        osVersion = _is.readString(4, false);
        platformType = _is.read(platformType, 5, false);
        networkLevel = _is.read(networkLevel, 6, false);
        protocolVersion = _is.read(protocolVersion, 7, false);
        clientType = _is.read(clientType, 8, false);
        extraInfo = _is.readString(9, false);
        statusCode = _is.read(statusCode, 10, false);
    }
}
