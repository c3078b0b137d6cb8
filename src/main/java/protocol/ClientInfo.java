package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ClientInfo extends PrileLia {

    public String model = "";
    public String osVersion = "";
    public String brand = "";
    public String imei = "";
    public String mac = "";
    public String url = "";
    public String packageName = "";
    public int versionCode = 0;
    public String md5 = "";
    public String iconUrl = "";
    public String account = "";
    public String loginKey = "";

    public ClientInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (model != null) {
            _os.write(model, 0);
        }
        if (osVersion != null) {
            _os.write(osVersion, 1);
        }
        if (brand != null) {
            _os.write(brand, 2);
        }
        if (imei != null) {
            _os.write(imei, 3);
        }
        if (mac != null) {
            _os.write(mac, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        if (packageName != null) {
            _os.write(packageName, 6);
        }
        _os.write(versionCode, 7);
        if (md5 != null) {
            _os.write(md5, 8);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 9);
        }
        if (account != null) {
            _os.write(account, 10);
        }
        if (loginKey != null) {
            _os.write(loginKey, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        model = _is.readString(0, false);
        osVersion = _is.readString(1, false);
        brand = _is.readString(2, false);
        imei = _is.readString(3, false);
        mac = _is.readString(4, false);
        url = _is.readString(5, false);
        packageName = _is.readString(6, false);
        versionCode = _is.read(versionCode, 7, false);
        md5 = _is.readString(8, false);
        iconUrl = _is.readString(9, false);
        account = _is.readString(10, false);
        loginKey = _is.readString(11, false);
    }
}
