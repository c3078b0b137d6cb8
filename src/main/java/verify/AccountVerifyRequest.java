package verify;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Account verify request of a third-party login (QQ: 10, WeChat: 7): account, version and device,
 * language, reserved values, guid and the third-party credentials (WeChat code, QQ app id,
 * access token and open id).
 */
public final class AccountVerifyRequest extends PrileLia {

    public int loginType = 0;
    public String account = "";
    public String version = "";
    public String deviceId = "";
    public int languageCode = 0;
    public byte[] reservedData = null;
    public String reservedInfo = "";
    public String reservedName = "";
    public String reservedString = "";
    public byte[] reservedBlob = null;
    public String guid = "";
    public String wxCode = "";
    public String appId = "";
    public String accessToken = "";
    public String openId = "";

    public AccountVerifyRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(loginType, 0);
        if (account != null) {
            _os.write(account, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        _os.write(languageCode, 4);
        if (reservedData != null) {
            _os.write(reservedData, 5);
        }
        if (reservedInfo != null) {
            _os.write(reservedInfo, 6);
        }
        if (reservedName != null) {
            _os.write(reservedName, 7);
        }
        if (reservedString != null) {
            _os.write(reservedString, 8);
        }
        if (reservedBlob != null) {
            _os.write(reservedBlob, 9);
        }
        if (guid != null) {
            _os.write(guid, 10);
        }
        if (wxCode != null) {
            _os.write(wxCode, 11);
        }
        if (appId != null) {
            _os.write(appId, 12);
        }
        if (accessToken != null) {
            _os.write(accessToken, 13);
        }
        if (openId != null) {
            _os.write(openId, 14);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginType = _is.read(loginType, 0, false);
        account = _is.readString(1, false);
        version = _is.readString(2, false);
        deviceId = _is.readString(3, false);
        languageCode = _is.read(languageCode, 4, false);
        reservedData = _is.read(cache_reservedData, 5, false);
        reservedInfo = _is.readString(6, false);
        reservedName = _is.readString(7, false);
        reservedString = _is.readString(8, false);
        reservedBlob = _is.read(cache_reservedBlob, 9, false);
        guid = _is.readString(10, false);
        wxCode = _is.readString(11, false);
        appId = _is.readString(12, false);
        accessToken = _is.readString(13, false);
        openId = _is.readString(14, false);
    }

    static byte[] cache_reservedData;
    static byte[] cache_reservedBlob;

    static {
        cache_reservedData = new byte[] { 0 };
        cache_reservedBlob = new byte[] { 0 };
    }
}
