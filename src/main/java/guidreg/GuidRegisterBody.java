package guidreg;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Body ("req") of the guid registration request: the client and device identifiers the server
 * gives a guid for.
 * Field tags are assigned in declaration order.
 */
public final class GuidRegisterBody extends PrileLia {

    public int clientType = 0;
    public int appId = 0;
    public String imei = "";
    public int productId = 0;
    public String model = "";
    public String normalizedDeviceId = "";
    public int channelId = 0;
    public String wifiMac = "";
    public int osType = 0;
    public String imsi = "";
    public String networkOperator = "";
    public String deviceSerial = "";
    public String buildModel = "";
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";

    public GuidRegisterBody() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(clientType, 0);
        _os.write(appId, 1);
        if (imei != null) {
            _os.write(imei, 2);
        }
        _os.write(productId, 3);
        if (model != null) {
            _os.write(model, 4);
        }
        if (normalizedDeviceId != null) {
            _os.write(normalizedDeviceId, 5);
        }
        _os.write(channelId, 6);
        if (wifiMac != null) {
            _os.write(wifiMac, 7);
        }
        _os.write(osType, 8);
        if (imsi != null) {
            _os.write(imsi, 9);
        }
        if (networkOperator != null) {
            _os.write(networkOperator, 10);
        }
        if (deviceSerial != null) {
            _os.write(deviceSerial, 11);
        }
        if (buildModel != null) {
            _os.write(buildModel, 12);
        }
        if (extra1 != null) {
            _os.write(extra1, 13);
        }
        if (extra2 != null) {
            _os.write(extra2, 14);
        }
        if (extra3 != null) {
            _os.write(extra3, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientType = _is.read(clientType, 0, false);
        appId = _is.read(appId, 1, false);
        imei = _is.readString(2, false);
        productId = _is.read(productId, 3, false);
        model = _is.readString(4, false);
        normalizedDeviceId = _is.readString(5, false);
        channelId = _is.read(channelId, 6, false);
        wifiMac = _is.readString(7, false);
        osType = _is.read(osType, 8, false);
        imsi = _is.readString(9, false);
        networkOperator = _is.readString(10, false);
        deviceSerial = _is.readString(11, false);
        buildModel = _is.readString(12, false);
        extra1 = _is.readString(13, false);
        extra2 = _is.readString(14, false);
        extra3 = _is.readString(15, false);
    }
}
