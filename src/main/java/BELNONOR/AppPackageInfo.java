package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One installed app in an app statistics request: package name, signature and version name.
 */
public final class AppPackageInfo extends PrileLia {

    public String packageName = "";
    public String sign = "";
    public String versionName = "";

    public AppPackageInfo() {
    }

    public AppPackageInfo(String packageName, String sign, String versionName) {
        this.packageName = packageName;
        this.sign = sign;
        this.versionName = versionName;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (sign != null) {
            _os.write(sign, 1);
        }
        if (versionName != null) {
            _os.write(versionName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        sign = _is.readString(1, false);
        versionName = _is.readString(2, false);
    }
}
