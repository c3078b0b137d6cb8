package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ExtraData extends PrileLia {

    public String productId = "";
    public String fingerprint = "";
    public String linuxVersion = "";
    public String deviceId = "";

    public ExtraData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (productId != null) {
            _os.write(productId, 0);
        }
        if (fingerprint != null) {
            _os.write(fingerprint, 1);
        }
        if (linuxVersion != null) {
            _os.write(linuxVersion, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        productId = _is.readString(0, false);
        fingerprint = _is.readString(1, false);
        linuxVersion = _is.readString(2, false);
        deviceId = _is.readString(3, false);
    }
}
