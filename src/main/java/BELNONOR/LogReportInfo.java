package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class LogReportInfo extends PrileLia {

    public String account = "";
    public String qq = "";
    public int versionCode = 0;
    public String channelId = "";
    public String serverId = "";
    public String actType = "";
    public String deviceId = "";
    public String alternateDeviceId = "";
    public int accountType = 0;
    public String syncedText = "";
    public String deviceModel = "";
    public String extraInfo = "";
    public int platform = 0;
    public int statusCode = 0;
    public int reportType = 0;

    public LogReportInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (qq != null) {
            _os.write(qq, 1);
        }
        _os.write(versionCode, 2);
        if (channelId != null) {
            _os.write(channelId, 3);
        }
        if (serverId != null) {
            _os.write(serverId, 4);
        }
        if (actType != null) {
            _os.write(actType, 5);
        }
        if (deviceId != null) {
            _os.write(deviceId, 6);
        }
        if (alternateDeviceId != null) {
            _os.write(alternateDeviceId, 7);
        }
        _os.write(accountType, 8);
        if (syncedText != null) {
            _os.write(syncedText, 9);
        }
        if (deviceModel != null) {
            _os.write(deviceModel, 10);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 11);
        }
        _os.write(platform, 12);
        _os.write(statusCode, 13);
        _os.write(reportType, 14);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        qq = _is.readString(1, false);
        versionCode = _is.read(versionCode, 2, false);
        channelId = _is.readString(3, false);
        serverId = _is.readString(4, false);
        actType = _is.readString(5, false);
        deviceId = _is.readString(6, false);
        alternateDeviceId = _is.readString(7, false);
        accountType = _is.read(accountType, 8, false);
        syncedText = _is.readString(9, false);
        deviceModel = _is.readString(10, false);
        extraInfo = _is.readString(11, false);
        platform = _is.read(platform, 12, false);
        statusCode = _is.read(statusCode, 13, false);
        reportType = _is.read(reportType, 14, false);
    }
}
