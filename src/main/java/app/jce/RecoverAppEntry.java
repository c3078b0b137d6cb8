package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One installed or backed-up app sent to the soft backup/recover server.
 * Field tags are assigned in declaration order.
 */
public final class RecoverAppEntry extends PrileLia {

    public String packageName = "";
    public String softName = "";
    public String appName = "";
    public String versionName = "";
    public int versionCode = 0;
    public int type = 0;
    public long size = 0L;
    public String signature = "";
    public String downloadUrl = "";
    public boolean running = false;

    public RecoverAppEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (softName != null) {
            _os.write(softName, 1);
        }
        if (appName != null) {
            _os.write(appName, 2);
        }
        if (versionName != null) {
            _os.write(versionName, 3);
        }
        _os.write(versionCode, 4);
        _os.write(type, 5);
        _os.write(size, 6);
        if (signature != null) {
            _os.write(signature, 7);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 8);
        }
        _os.write(running, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        softName = _is.readString(1, false);
        appName = _is.readString(2, false);
        versionName = _is.readString(3, false);
        versionCode = _is.read(versionCode, 4, false);
        type = _is.read(type, 5, false);
        size = _is.read(size, 6, false);
        signature = _is.readString(7, false);
        downloadUrl = _is.readString(8, false);
        running = _is.read(running, 9, false);
    }
}
