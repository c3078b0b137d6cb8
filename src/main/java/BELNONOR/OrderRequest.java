package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class OrderRequest extends PrileLia {

    public String guid = "";
    public String syncedText = "";
    public String deviceId = "";
    public int statusCode = 0;
    public int versionCode = 0;
    public int clientType = 0;
    public String platformGuid = "";
    public int accountType = 0;
    public String secondaryAccount = "";
    public String account = "";
    public String openId = "";
    public String productId = "";
    public String serviceId = "";

    public OrderRequest() {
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
        _os.write(clientType, 5);
        if (platformGuid != null) {
            _os.write(platformGuid, 6);
        }
        _os.write(accountType, 7);
        if (secondaryAccount != null) {
            _os.write(secondaryAccount, 8);
        }
        if (account != null) {
            _os.write(account, 9);
        }
        if (openId != null) {
            _os.write(openId, 10);
        }
        if (productId != null) {
            _os.write(productId, 11);
        }
        if (serviceId != null) {
            _os.write(serviceId, 12);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
        syncedText = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        statusCode = _is.read(statusCode, 3, false);
        versionCode = _is.read(versionCode, 4, false);
        clientType = _is.read(clientType, 5, false);
        platformGuid = _is.readString(6, false);
        accountType = _is.read(accountType, 7, false);
        secondaryAccount = _is.readString(8, false);
        account = _is.readString(9, false);
        openId = _is.readString(10, false);
        productId = _is.readString(11, false);
        serviceId = _is.readString(12, false);
    }
}
