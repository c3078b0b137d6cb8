package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The app a banner opens: package, version, icon, name and developer.
 * Field tags are assigned in declaration order.
 */
public final class SoftKey extends PrileLia {

    public String packageName = "";
    public int versionCode = 0;
    public String versionName = "";
    public String iconUrl = "";
    public String appName = "";
    public String developerName = "";

    public SoftKey() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        _os.write(versionCode, 1);
        if (versionName != null) {
            _os.write(versionName, 2);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (appName != null) {
            _os.write(appName, 4);
        }
        if (developerName != null) {
            _os.write(developerName, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        versionCode = _is.read(versionCode, 1, false);
        versionName = _is.readString(2, false);
        iconUrl = _is.readString(3, false);
        appName = _is.readString(4, false);
        developerName = _is.readString(5, false);
    }
}
