package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Identity of one app in the soft box protocol: names, version, certificate MD5 and file size.
 * Field tags are assigned in declaration order.
 */
public final class SoftInfo extends PrileLia {

    public String name = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public String certMd5 = "";
    public long fileSize = 0L;
    public String title = "";
    public String producer = "";

    public SoftInfo() {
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
        if (certMd5 != null) {
            _os.write(certMd5, 4);
        }
        _os.write(fileSize, 5);
        if (title != null) {
            _os.write(title, 6);
        }
        if (producer != null) {
            _os.write(producer, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        packageName = _is.readString(1, false);
        versionName = _is.readString(2, false);
        versionCode = _is.read(versionCode, 3, false);
        certMd5 = _is.readString(4, false);
        fileSize = _is.read(fileSize, 5, false);
        title = _is.readString(6, false);
        producer = _is.readString(7, false);
    }
}
