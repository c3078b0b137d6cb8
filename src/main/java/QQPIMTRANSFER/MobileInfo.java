package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The phone and the app build a recommend request describes: platform, IMEI, system version,
 * model, lc, guid, the app's version name and code, and its channel.
 * Field tags are assigned in declaration order.
 */
public final class MobileInfo extends PrileLia {

    public int phone_type = 0;
    public String imei = "";
    public String version = "";
    public String model = "";
    public String lc = "";
    public String guid = "";
    public String belnonor_versionname = "";
    public int belnonor_versioncode = 0;
    public String clientChannel = "";

    public MobileInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(phone_type, 0);
        if (imei != null) {
            _os.write(imei, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
        if (model != null) {
            _os.write(model, 3);
        }
        if (lc != null) {
            _os.write(lc, 4);
        }
        if (guid != null) {
            _os.write(guid, 5);
        }
        if (belnonor_versionname != null) {
            _os.write(belnonor_versionname, 6);
        }
        _os.write(belnonor_versioncode, 7);
        if (clientChannel != null) {
            _os.write(clientChannel, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        phone_type = _is.read(phone_type, 0, false);
        imei = _is.readString(1, false);
        version = _is.readString(2, false);
        model = _is.readString(3, false);
        lc = _is.readString(4, false);
        guid = _is.readString(5, false);
        belnonor_versionname = _is.readString(6, false);
        belnonor_versioncode = _is.read(belnonor_versioncode, 7, false);
        clientChannel = _is.readString(8, false);
    }
}
