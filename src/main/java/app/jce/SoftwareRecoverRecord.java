package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One backed-up app returned by the soft recover server.
 * Field tags are assigned in declaration order.
 */
public final class SoftwareRecoverRecord extends PrileLia {

    public String name = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public String downloadUrl = "";
    public long size = 0L;
    public String iconUrl = "";
    public int source = 0;
    public long backupTime = 0L;
    public String signature = "";

    public SoftwareRecoverRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
        if (versionName != null) {
            _os.write(versionName, 2);
        }
        _os.write(versionCode, 3);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 4);
        }
        _os.write(size, 5);
        if (iconUrl != null) {
            _os.write(iconUrl, 6);
        }
        _os.write(source, 7);
        _os.write(backupTime, 8);
        if (signature != null) {
            _os.write(signature, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        packageName = _is.readString(1, false);
        versionName = _is.readString(2, false);
        versionCode = _is.read(versionCode, 3, false);
        downloadUrl = _is.readString(4, false);
        size = _is.read(size, 5, false);
        iconUrl = _is.readString(6, false);
        source = _is.read(source, 7, false);
        backupTime = _is.read(backupTime, 8, false);
        signature = _is.readString(9, false);
    }
}
