package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The phone and app that send an HTTP package of the transfer's pairing talk.
 * Field tags are assigned in declaration order.
 */
public final class PackageInfo extends PrileLia {

    public String imei = "";
    public String lc = "";
    public String systemVersion = "";
    public int softVersionCode = 0;
    public String softVersionName = "";
    public int sdkVersion = 0;

    public PackageInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imei != null) {
            _os.write(imei, 0);
        }
        if (lc != null) {
            _os.write(lc, 1);
        }
        if (systemVersion != null) {
            _os.write(systemVersion, 2);
        }
        _os.write(softVersionCode, 3);
        if (softVersionName != null) {
            _os.write(softVersionName, 4);
        }
        _os.write(sdkVersion, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imei = _is.readString(0, false);
        lc = _is.readString(1, false);
        systemVersion = _is.readString(2, false);
        softVersionCode = _is.read(softVersionCode, 3, false);
        softVersionName = _is.readString(4, false);
        sdkVersion = _is.read(sdkVersion, 5, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(imei, "imei");
        _ds.display(lc, "lc");
        _ds.display(systemVersion, "systemVersion");
        _ds.display(softVersionCode, "softVersionCode");
        _ds.display(softVersionName, "softVersionName");
        _ds.display(sdkVersion, "sdkVersion");
    }
}
