package QQShiftMatchTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The phone that asks for or answers a connection.
 * Field tags are assigned in declaration order.
 */
public final class MachineInfo extends PrileLia {

    public String imei = "";
    public String imsi = "";
    public short language = (short) 0;
    public String manufactor = "";
    public String model = "";
    public int networkType = 0;
    public int platformType = 0;
    public int productType = 0;
    public String systemVersion = "";

    public MachineInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (imsi != null) {
            _os.write(imsi, 1);
        }
        _os.write(language, 2);
        if (manufactor != null) {
            _os.write(manufactor, 3);
        }
        if (model != null) {
            _os.write(model, 4);
        }
        _os.write(networkType, 5);
        _os.write(platformType, 6);
        _os.write(productType, 7);
        if (systemVersion != null) {
            _os.write(systemVersion, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imei = _is.readString(0, false);
        imsi = _is.readString(1, false);
        language = _is.read(language, 2, false);
        manufactor = _is.readString(3, false);
        model = _is.readString(4, false);
        networkType = _is.read(networkType, 5, false);
        platformType = _is.read(platformType, 6, false);
        productType = _is.read(productType, 7, false);
        systemVersion = _is.readString(8, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(imei, "imei");
        _ds.display(imsi, "imsi");
        _ds.display(language, "language");
        _ds.display(manufactor, "manufactor");
        _ds.display(model, "model");
        _ds.display(networkType, "networkType");
        _ds.display(platformType, "platformType");
        _ds.display(productType, "productType");
        _ds.display(systemVersion, "systemVersion");
    }
}
