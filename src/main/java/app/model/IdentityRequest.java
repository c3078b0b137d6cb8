package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * GetUserIdentity request: the account, the device, the request type and the RSA token carrying
 * the client's dynamic key.
 * Field tags are assigned in declaration order.
 */
public final class IdentityRequest extends PrileLia {

    public AccountInfo account = null;
    public DeviceInfo deviceInfo = null;
    public int type = 0;
    public String token = "";

    public IdentityRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 1);
        }
        _os.write(type, 2);
        if (token != null) {
            _os.write(token, 3);
        }
    }

    static AccountInfo cache_account = new AccountInfo();
    static DeviceInfo cache_deviceInfo = new DeviceInfo();

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo) _is.read(cache_account, 0, false);
        deviceInfo = (DeviceInfo) _is.read(cache_deviceInfo, 1, false);
        type = _is.read(type, 2, false);
        token = _is.readString(3, false);
    }
}
