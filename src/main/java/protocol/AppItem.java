package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppItem extends PrileLia {

    public String fileMd5 = "";
    public long fileSize = 0L;
    public String packageName = "";
    public String appName = "";
    public String md5 = "";
    public String fileName = "";
    public String versionName = "";
    public int versionCode = 0;
    public boolean systemApp = false;
    public String extraName = "";
    public long downloadedBytes = 0L;
    public int priority = 0;
    public int retryCount = 0;
    public int state = 0;
    public int flags = 0;

    public AppItem() {
    }

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (fileMd5 != null) {
            _os.write(fileMd5, 0);
        }
        _os.write(fileSize, 1);
        if (packageName != null) {
            _os.write(packageName, 2);
        }
        if (appName != null) {
            _os.write(appName, 3);
        }
        if (md5 != null) {
            _os.write(md5, 4);
        }
        if (fileName != null) {
            _os.write(fileName, 5);
        }
        if (versionName != null) {
            _os.write(versionName, 6);
        }
        _os.write(versionCode, 7);
        _os.write(systemApp, 8);
        if (extraName != null) {
            _os.write(extraName, 9);
        }
        _os.write(downloadedBytes, 10);
        _os.write(priority, 11);
        _os.write(retryCount, 12);
        _os.write(state, 13);
        _os.write(flags, 14);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        fileMd5 = _is.readString(0, false);
        fileSize = _is.read(fileSize, 1, false);
        packageName = _is.readString(2, false);
        appName = _is.readString(3, false);
        md5 = _is.readString(4, false);
        fileName = _is.readString(5, false);
        versionName = _is.readString(6, false);
        versionCode = _is.read(versionCode, 7, false);
        systemApp = _is.read(systemApp, 8, false);
        extraName = _is.readString(9, false);
        downloadedBytes = _is.read(downloadedBytes, 10, false);
        priority = _is.read(priority, 11, false);
        retryCount = _is.read(retryCount, 12, false);
        state = _is.read(state, 13, false);
        flags = _is.read(flags, 14, false);
    }
}
