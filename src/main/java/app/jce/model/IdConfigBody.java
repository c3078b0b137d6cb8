package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Device and client info sent with news, report and id-config requests (union of the fields its callers set).
 * Field tags are assigned in declaration order.
 */
public final class IdConfigBody extends PrileLia {

    public String deviceId = "";
    public String imei = "";
    public String model = "";
    public String syncedText = "";
    public String sdkVersion = "";
    public String guidLegacy = "";
    public String qua = "";
    public int statusCode = 0;
    public String guid = "";
    public String secretKey = "";
    public String channelId = "";
    public String requestId = "";
    public String identity = "";
    public String systemInfo = "";
    public int versionCode = 0;

    public IdConfigBody() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceId != null) {
            _os.write(deviceId, 0);
        }
        if (imei != null) {
            _os.write(imei, 1);
        }
        if (model != null) {
            _os.write(model, 2);
        }
        if (syncedText != null) {
            _os.write(syncedText, 3);
        }
        if (sdkVersion != null) {
            _os.write(sdkVersion, 4);
        }
        if (guidLegacy != null) {
            _os.write(guidLegacy, 5);
        }
        if (qua != null) {
            _os.write(qua, 6);
        }
        _os.write(statusCode, 7);
        if (guid != null) {
            _os.write(guid, 8);
        }
        if (secretKey != null) {
            _os.write(secretKey, 9);
        }
        if (channelId != null) {
            _os.write(channelId, 10);
        }
        if (requestId != null) {
            _os.write(requestId, 11);
        }
        if (identity != null) {
            _os.write(identity, 12);
        }
        if (systemInfo != null) {
            _os.write(systemInfo, 13);
        }
        _os.write(versionCode, 14);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceId = _is.readString(0, false);
        imei = _is.readString(1, false);
        model = _is.readString(2, false);
        syncedText = _is.readString(3, false);
        sdkVersion = _is.readString(4, false);
        guidLegacy = _is.readString(5, false);
        qua = _is.readString(6, false);
        statusCode = _is.read(statusCode, 7, false);
        guid = _is.readString(8, false);
        secretKey = _is.readString(9, false);
        channelId = _is.readString(10, false);
        requestId = _is.readString(11, false);
        identity = _is.readString(12, false);
        systemInfo = _is.readString(13, false);
        versionCode = _is.read(versionCode, 14, false);
    }
}
