package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Client part of a request: account and login keys, device and build data, the open id with its
 * login key and the product version.
 */
public final class ClientInfo extends PrileLia {

    public String account = "";
    public String loginKey = "";
    public int apiLevel = 0;
    public int buildNo = 0;
    public String channelId = "";
    public String imei = "";
    public String imsi = "";
    public String lc = "";
    public String model = "";
    public int platform = 0;
    public int versionCode = 0;
    public String openId = "";
    public String loginKeyForOpenId = "";
    public ProductVer productVer = null;
    public String syncedText = "";
    public String brand = "";
    public int networkStatus = 0;
    public String deviceId = "";
    public String productName = "";
    public String guid = "";
    public long uin = 0L;

    public ClientInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        _os.write(apiLevel, 2);
        _os.write(buildNo, 3);
        if (channelId != null) {
            _os.write(channelId, 4);
        }
        if (imei != null) {
            _os.write(imei, 5);
        }
        if (imsi != null) {
            _os.write(imsi, 6);
        }
        if (lc != null) {
            _os.write(lc, 7);
        }
        if (model != null) {
            _os.write(model, 8);
        }
        _os.write(platform, 9);
        _os.write(versionCode, 10);
        if (openId != null) {
            _os.write(openId, 11);
        }
        if (loginKeyForOpenId != null) {
            _os.write(loginKeyForOpenId, 12);
        }
        if (productVer != null) {
            _os.write(productVer, 13);
        }
        if (syncedText != null) {
            _os.write(syncedText, 14);
        }
        if (brand != null) {
            _os.write(brand, 15);
        }
        _os.write(networkStatus, 16);
        if (deviceId != null) {
            _os.write(deviceId, 17);
        }
        if (productName != null) {
            _os.write(productName, 18);
        }
        if (guid != null) {
            _os.write(guid, 19);
        }
        _os.write(uin, 20);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        loginKey = _is.readString(1, false);
        apiLevel = _is.read(apiLevel, 2, false);
        buildNo = _is.read(buildNo, 3, false);
        channelId = _is.readString(4, false);
        imei = _is.readString(5, false);
        imsi = _is.readString(6, false);
        lc = _is.readString(7, false);
        model = _is.readString(8, false);
        platform = _is.read(platform, 9, false);
        versionCode = _is.read(versionCode, 10, false);
        openId = _is.readString(11, false);
        loginKeyForOpenId = _is.readString(12, false);
        productVer = (ProductVer) _is.read(cache_productVer, 13, false);
        syncedText = _is.readString(14, false);
        brand = _is.readString(15, false);
        networkStatus = _is.read(networkStatus, 16, false);
        deviceId = _is.readString(17, false);
        productName = _is.readString(18, false);
        guid = _is.readString(19, false);
        uin = _is.read(uin, 20, false);
    }

    static ProductVer cache_productVer;

    static {
        cache_productVer = new ProductVer();
    }
}
