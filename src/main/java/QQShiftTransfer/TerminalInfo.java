package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The sending phone as a sync init describes it.
 * Field tags are assigned in declaration order.
 */
public final class TerminalInfo extends PrileLia {

    public long channelId = 0L;
    public String imsi = "";
    public String imei = "";
    public short language = (short) 0;
    public String lc = "";
    public String manufactor = "";
    public String model = "";
    public int networkType = 0;
    public int productType = 0;
    public String systemVersion = "";
    public int platformType = 0;

    public TerminalInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(channelId, 0);
        if (imsi != null) {
            _os.write(imsi, 1);
        }
        if (imei != null) {
            _os.write(imei, 2);
        }
        _os.write(language, 3);
        if (lc != null) {
            _os.write(lc, 4);
        }
        if (manufactor != null) {
            _os.write(manufactor, 5);
        }
        if (model != null) {
            _os.write(model, 6);
        }
        _os.write(networkType, 7);
        _os.write(productType, 8);
        if (systemVersion != null) {
            _os.write(systemVersion, 9);
        }
        _os.write(platformType, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        channelId = _is.read(channelId, 0, false);
        imsi = _is.readString(1, false);
        imei = _is.readString(2, false);
        language = _is.read(language, 3, false);
        lc = _is.readString(4, false);
        manufactor = _is.readString(5, false);
        model = _is.readString(6, false);
        networkType = _is.read(networkType, 7, false);
        productType = _is.read(productType, 8, false);
        systemVersion = _is.readString(9, false);
        platformType = _is.read(platformType, 10, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(channelId, "channelId");
        _ds.display(imsi, "imsi");
        _ds.display(imei, "imei");
        _ds.display(language, "language");
        _ds.display(lc, "lc");
        _ds.display(manufactor, "manufactor");
        _ds.display(model, "model");
        _ds.display(networkType, "networkType");
        _ds.display(productType, "productType");
        _ds.display(systemVersion, "systemVersion");
        _ds.display(platformType, "platformType");
    }
}
