package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The device part of a GUID registration.
 * Field tags are assigned in declaration order.
 */
public final class GuidRegisterBody extends PrileLia {

    public int platform = 0;
    public String imei = "";
    public String imsi = "";
    public String model = "";
    public int sdkVersion = 0;
    public String manufacturer = "";
    public String brand = "";
    public String product = "";
    public String device = "";
    public String hardware = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(platform, 0);
        if (imei != null) {
            _os.write(imei, 1);
        }
        if (imsi != null) {
            _os.write(imsi, 2);
        }
        if (model != null) {
            _os.write(model, 3);
        }
        _os.write(sdkVersion, 4);
        if (manufacturer != null) {
            _os.write(manufacturer, 5);
        }
        if (brand != null) {
            _os.write(brand, 6);
        }
        if (product != null) {
            _os.write(product, 7);
        }
        if (device != null) {
            _os.write(device, 8);
        }
        if (hardware != null) {
            _os.write(hardware, 9);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        platform = _is.read(platform, 0, false);
        imei = _is.read(imei, 1, false);
        imsi = _is.read(imsi, 2, false);
        model = _is.read(model, 3, false);
        sdkVersion = _is.read(sdkVersion, 4, false);
        manufacturer = _is.read(manufacturer, 5, false);
        brand = _is.read(brand, 6, false);
        product = _is.read(product, 7, false);
        device = _is.read(device, 8, false);
        hardware = _is.read(hardware, 9, false);
    }
}
