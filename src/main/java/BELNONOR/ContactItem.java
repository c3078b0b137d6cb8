package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ContactItem extends PrileLia {

    public String cloudId = "";
    public String account = "";
    public boolean notWxLogin = false;
    public String channelId = "";
    public String syncedText = "";
    public String loginKey = "";
    public String imei = "";
    public int type = 0;
    public String versionName = "";
    public int versionCode = 0;
    public String osVersion = "";
    public String guid = "";
    public int platform = 0;
    public String androidId = "";
    public String sdkLevel = "";
    public String accountId = "";
    public String syncState = "";
    public boolean wxAccount = false;
    public String deviceId = "";
    public int statusCode = 0;
    public String operator = "";
    public int gender = 0;
    public int accountLevel = 0;
    public int offlineEnabled = 0;
    public String reportScene = "";
    public String dataType = "";
    public int id = 0;
    public int optType = 0;
    public byte[] data = null;
    public String sdkVersion = "";
    public String serialNumber = "";
    public boolean accountTypeFlag = false;
    public String model = "";
    public int accountType = 0;

    public ContactItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cloudId != null) {
            _os.write(cloudId, 0);
        }
        if (account != null) {
            _os.write(account, 1);
        }
        _os.write(notWxLogin, 2);
        if (channelId != null) {
            _os.write(channelId, 3);
        }
        if (syncedText != null) {
            _os.write(syncedText, 4);
        }
        if (loginKey != null) {
            _os.write(loginKey, 5);
        }
        if (imei != null) {
            _os.write(imei, 6);
        }
        _os.write(type, 7);
        if (versionName != null) {
            _os.write(versionName, 8);
        }
        _os.write(versionCode, 9);
        if (osVersion != null) {
            _os.write(osVersion, 10);
        }
        if (guid != null) {
            _os.write(guid, 11);
        }
        _os.write(platform, 12);
        if (androidId != null) {
            _os.write(androidId, 13);
        }
        if (sdkLevel != null) {
            _os.write(sdkLevel, 14);
        }
        if (accountId != null) {
            _os.write(accountId, 15);
        }
        if (syncState != null) {
            _os.write(syncState, 16);
        }
        _os.write(wxAccount, 17);
        if (deviceId != null) {
            _os.write(deviceId, 18);
        }
        _os.write(statusCode, 19);
        if (operator != null) {
            _os.write(operator, 20);
        }
        _os.write(gender, 21);
        _os.write(accountLevel, 22);
        _os.write(offlineEnabled, 23);
        if (reportScene != null) {
            _os.write(reportScene, 24);
        }
        if (dataType != null) {
            _os.write(dataType, 25);
        }
        _os.write(id, 26);
        _os.write(optType, 27);
        if (data != null) {
            _os.write(data, 28);
        }
        if (sdkVersion != null) {
            _os.write(sdkVersion, 29);
        }
        if (serialNumber != null) {
            _os.write(serialNumber, 30);
        }
        _os.write(accountTypeFlag, 31);
        if (model != null) {
            _os.write(model, 32);
        }
        _os.write(accountType, 33);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cloudId = _is.readString(0, false);
        account = _is.readString(1, false);
        notWxLogin = _is.read(notWxLogin, 2, false);
        channelId = _is.readString(3, false);
        syncedText = _is.readString(4, false);
        loginKey = _is.readString(5, false);
        imei = _is.readString(6, false);
        type = _is.read(type, 7, false);
        versionName = _is.readString(8, false);
        versionCode = _is.read(versionCode, 9, false);
        osVersion = _is.readString(10, false);
        guid = _is.readString(11, false);
        platform = _is.read(platform, 12, false);
        androidId = _is.readString(13, false);
        sdkLevel = _is.readString(14, false);
        accountId = _is.readString(15, false);
        syncState = _is.readString(16, false);
        wxAccount = _is.read(wxAccount, 17, false);
        deviceId = _is.readString(18, false);
        statusCode = _is.read(statusCode, 19, false);
        operator = _is.readString(20, false);
        gender = _is.read(gender, 21, false);
        accountLevel = _is.read(accountLevel, 22, false);
        offlineEnabled = _is.read(offlineEnabled, 23, false);
        reportScene = _is.readString(24, false);
        dataType = _is.readString(25, false);
        id = _is.read(id, 26, false);
        optType = _is.read(optType, 27, false);
        data = _is.read(cache_data, 28, false);
        sdkVersion = _is.readString(29, false);
        serialNumber = _is.readString(30, false);
        accountTypeFlag = _is.read(accountTypeFlag, 31, false);
        model = _is.readString(32, false);
        accountType = _is.read(accountType, 33, false);
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }
}
