package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One app of an app list: package, signature, version code, size, MD5, file name and
 * the name that tells versions apart.
 * Field tags are assigned in declaration order.
 */
public final class SoftwareInfo extends PrileLia {

    public String packageName = "";
    public String signature = "";
    public String versionCode = "";
    public int size = 0;
    public String md5 = "";
    public String name = "";
    public String uniqueName = "";

    public SoftwareInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (signature != null) {
            _os.write(signature, 1);
        }
        if (versionCode != null) {
            _os.write(versionCode, 2);
        }
        _os.write(size, 3);
        if (md5 != null) {
            _os.write(md5, 4);
        }
        if (name != null) {
            _os.write(name, 5);
        }
        if (uniqueName != null) {
            _os.write(uniqueName, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        signature = _is.readString(1, false);
        versionCode = _is.readString(2, false);
        size = _is.read(size, 3, false);
        md5 = _is.readString(4, false);
        name = _is.readString(5, false);
        uniqueName = _is.readString(6, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(packageName, "packageName");
        _ds.display(signature, "signature");
        _ds.display(versionCode, "versionCode");
        _ds.display(size, "size");
        _ds.display(md5, "md5");
        _ds.display(name, "name");
        _ds.display(uniqueName, "uniqueName");
    }
}
