package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReportRequest extends PrileLia {

    public String appPackage = "";
    public int type = 0;
    public String deviceId = "";
    public String channel = "";
    public String extra = "";
    public int flag = 0;
    public String action = "";
    public String buildId = "";
    public int sdkVersion = 0;
    public String androidVersion = "";
    public int versionCode = 0;
    public String syncedText = "";
    public ContactItem deviceInfo = null;
    public ExtraItem terminalInfo = null;

    public ReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appPackage != null) {
            _os.write(appPackage, 0);
        }
        _os.write(type, 1);
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (channel != null) {
            _os.write(channel, 3);
        }
        if (extra != null) {
            _os.write(extra, 4);
        }
        _os.write(flag, 5);
        if (action != null) {
            _os.write(action, 6);
        }
        if (buildId != null) {
            _os.write(buildId, 7);
        }
        _os.write(sdkVersion, 8);
        if (androidVersion != null) {
            _os.write(androidVersion, 9);
        }
        _os.write(versionCode, 10);
        if (syncedText != null) {
            _os.write(syncedText, 11);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 12);
        }
        if (terminalInfo != null) {
            _os.write(terminalInfo, 13);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appPackage = _is.readString(0, false);
        type = _is.read(type, 1, false);
        deviceId = _is.readString(2, false);
        channel = _is.readString(3, false);
        extra = _is.readString(4, false);
        flag = _is.read(flag, 5, false);
        action = _is.readString(6, false);
        buildId = _is.readString(7, false);
        sdkVersion = _is.read(sdkVersion, 8, false);
        androidVersion = _is.readString(9, false);
        versionCode = _is.read(versionCode, 10, false);
        syncedText = _is.readString(11, false);
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 12, false);
        terminalInfo = (ExtraItem) _is.read(cache_terminalInfo, 13, false);
    }

    static ContactItem cache_deviceInfo;
    static ExtraItem cache_terminalInfo;

    static {
        cache_deviceInfo = new ContactItem();
        cache_terminalInfo = new ExtraItem();
    }
}
