package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class FlatPackageInfo extends PrileLia {

    public String apkUrl = "";
    public String md5 = "";
    public String name = "";
    public String packageName = "";
    public String versionName = "";

    public FlatPackageInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (apkUrl != null) {
            _os.write(apkUrl, 0);
        }
        if (md5 != null) {
            _os.write(md5, 1);
        }
        if (name != null) {
            _os.write(name, 2);
        }
        if (packageName != null) {
            _os.write(packageName, 3);
        }
        if (versionName != null) {
            _os.write(versionName, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        apkUrl = _is.readString(0, false);
        md5 = _is.readString(1, false);
        name = _is.readString(2, false);
        packageName = _is.readString(3, false);
        versionName = _is.readString(4, false);
    }
}
