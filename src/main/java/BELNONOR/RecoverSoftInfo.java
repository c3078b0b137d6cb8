package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecoverSoftInfo extends PrileLia {

    public int uid = 0;
    public String signature = "";
    public String packageName = "";
    public String appName = "";
    public String displayName = "";
    public long size = 0L;
    public int flags = 0;
    public String softwareName = "";
    public String softwareUid = "";
    public String softwareVerify = "";
    public String softwareVersion = "";
    public int versionCode = 0;
    public String versionName = "";
    public String version = "";
    public int flag = 0;
    public byte installLocation = 0;
    public boolean isRunning = false;

    public RecoverSoftInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(uid, 0);
        if (signature != null) {
            _os.write(signature, 1);
        }
        if (packageName != null) {
            _os.write(packageName, 2);
        }
        if (appName != null) {
            _os.write(appName, 3);
        }
        if (displayName != null) {
            _os.write(displayName, 4);
        }
        _os.write(size, 5);
        _os.write(flags, 6);
        if (softwareName != null) {
            _os.write(softwareName, 7);
        }
        if (softwareUid != null) {
            _os.write(softwareUid, 8);
        }
        if (softwareVerify != null) {
            _os.write(softwareVerify, 9);
        }
        if (softwareVersion != null) {
            _os.write(softwareVersion, 10);
        }
        _os.write(versionCode, 11);
        if (versionName != null) {
            _os.write(versionName, 12);
        }
        if (version != null) {
            _os.write(version, 13);
        }
        _os.write(flag, 14);
        _os.write(installLocation, 15);
        _os.write(isRunning, 16);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        uid = _is.read(uid, 0, false);
        signature = _is.readString(1, false);
        packageName = _is.readString(2, false);
        appName = _is.readString(3, false);
        displayName = _is.readString(4, false);
        size = _is.read(size, 5, false);
        flags = _is.read(flags, 6, false);
        softwareName = _is.readString(7, false);
        softwareUid = _is.readString(8, false);
        softwareVerify = _is.readString(9, false);
        softwareVersion = _is.readString(10, false);
        versionCode = _is.read(versionCode, 11, false);
        versionName = _is.readString(12, false);
        version = _is.readString(13, false);
        flag = _is.read(flag, 14, false);
        installLocation = _is.read(installLocation, 15, false);
        isRunning = _is.read(isRunning, 16, false);
    }
}
