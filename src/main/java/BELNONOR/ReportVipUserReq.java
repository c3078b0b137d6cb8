package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReportVipUserReq extends PrileLia {

    public String guid = "";
    public String syncedText = "";
    public String deviceId = "";
    public int statusCode = 0;
    public int versionCode = 0;
    public int requestSource = 0;
    public String platform = "";
    public int accountType = 0;
    public String account = "";
    public String openId = "";
    public String mobileAccount = "";

    public ReportVipUserReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (syncedText != null) {
            _os.write(syncedText, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        _os.write(statusCode, 3);
        _os.write(versionCode, 4);
        _os.write(requestSource, 5);
        if (platform != null) {
            _os.write(platform, 6);
        }
        _os.write(accountType, 7);
        if (account != null) {
            _os.write(account, 8);
        }
        if (openId != null) {
            _os.write(openId, 9);
        }
        if (mobileAccount != null) {
            _os.write(mobileAccount, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
        syncedText = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        statusCode = _is.read(statusCode, 3, false);
        versionCode = _is.read(versionCode, 4, false);
        requestSource = _is.read(requestSource, 5, false);
        platform = _is.readString(6, false);
        accountType = _is.read(accountType, 7, false);
        account = _is.readString(8, false);
        openId = _is.readString(9, false);
        mobileAccount = _is.readString(10, false);
    }
}
