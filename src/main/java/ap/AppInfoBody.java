package ap;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The client app a request comes from: the account and its login key, the device identity, the
 * synced version text, platform and app type, and the app version.
 * Field tags are assigned in declaration order.
 */
public final class AppInfoBody extends PrileLia {

    public String loginKey = "";
    public String identity = "";
    public String syncedText = "";
    public String account = "";
    public int platformType = 0;
    public int appType = 0;
    public String versionName = "";
    public int versionCode = 0;

    public AppInfoBody() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginKey != null) {
            _os.write(loginKey, 0);
        }
        if (identity != null) {
            _os.write(identity, 1);
        }
        if (syncedText != null) {
            _os.write(syncedText, 2);
        }
        if (account != null) {
            _os.write(account, 3);
        }
        _os.write(platformType, 4);
        _os.write(appType, 5);
        if (versionName != null) {
            _os.write(versionName, 6);
        }
        _os.write(versionCode, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginKey = _is.readString(0, false);
        identity = _is.readString(1, false);
        syncedText = _is.readString(2, false);
        account = _is.readString(3, false);
        platformType = _is.read(platformType, 4, false);
        appType = _is.read(appType, 5, false);
        versionName = _is.readString(6, false);
        versionCode = _is.read(versionCode, 7, false);
    }
}
