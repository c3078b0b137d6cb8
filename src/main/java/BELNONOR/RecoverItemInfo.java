package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecoverItemInfo extends PrileLia {

    public String softwareName = "";
    public long softwareSize = 0L;
    public String softwareUrl = "";
    public int versionCode = 0;
    public byte flags = 0;
    public String name = "";
    public int order = 0;
    public String softwareIcon = "";
    public String softwareId = "";
    public String softwareUid = "";
    public String softwareVerify = "";
    public String softwareVersion = "";
    public int secureFlags = 0;
    public String packageName = "";
    public String appName = "";
    public String signature = "";
    public String md5 = "";
    public String installerPackage = "";
    public ArrayList<String> permissions = null;
    public String receiverName = "";
    public String providerName = "";
    public String installSource = "";
    public long sizeKb = 0L;
    public int uid = 0;
    public String versionName = "";
    public String sourceDir = "";
    public String dataDir = "";
    public String softName = "";
    public String iconUrl = "";
    public long fileSize = 0L;
    public String text = "";

    public RecoverItemInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (softwareName != null) {
            _os.write(softwareName, 0);
        }
        _os.write(softwareSize, 1);
        if (softwareUrl != null) {
            _os.write(softwareUrl, 2);
        }
        _os.write(versionCode, 3);
        _os.write(flags, 4);
        if (name != null) {
            _os.write(name, 5);
        }
        _os.write(order, 6);
        if (softwareIcon != null) {
            _os.write(softwareIcon, 7);
        }
        if (softwareId != null) {
            _os.write(softwareId, 8);
        }
        if (softwareUid != null) {
            _os.write(softwareUid, 9);
        }
        if (softwareVerify != null) {
            _os.write(softwareVerify, 10);
        }
        if (softwareVersion != null) {
            _os.write(softwareVersion, 11);
        }
        _os.write(secureFlags, 12);
        if (packageName != null) {
            _os.write(packageName, 13);
        }
        if (appName != null) {
            _os.write(appName, 14);
        }
        if (signature != null) {
            _os.write(signature, 15);
        }
        if (md5 != null) {
            _os.write(md5, 16);
        }
        if (installerPackage != null) {
            _os.write(installerPackage, 17);
        }
        if (permissions != null) {
            _os.write(permissions, 18);
        }
        if (receiverName != null) {
            _os.write(receiverName, 19);
        }
        if (providerName != null) {
            _os.write(providerName, 20);
        }
        if (installSource != null) {
            _os.write(installSource, 21);
        }
        _os.write(sizeKb, 22);
        _os.write(uid, 23);
        if (versionName != null) {
            _os.write(versionName, 24);
        }
        if (sourceDir != null) {
            _os.write(sourceDir, 25);
        }
        if (dataDir != null) {
            _os.write(dataDir, 26);
        }
        if (softName != null) {
            _os.write(softName, 27);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 28);
        }
        _os.write(fileSize, 29);
        if (text != null) {
            _os.write(text, 30);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        softwareName = _is.readString(0, false);
        softwareSize = _is.read(softwareSize, 1, false);
        softwareUrl = _is.readString(2, false);
        versionCode = _is.read(versionCode, 3, false);
        flags = _is.read(flags, 4, false);
        name = _is.readString(5, false);
        order = _is.read(order, 6, false);
        softwareIcon = _is.readString(7, false);
        softwareId = _is.readString(8, false);
        softwareUid = _is.readString(9, false);
        softwareVerify = _is.readString(10, false);
        softwareVersion = _is.readString(11, false);
        secureFlags = _is.read(secureFlags, 12, false);
        packageName = _is.readString(13, false);
        appName = _is.readString(14, false);
        signature = _is.readString(15, false);
        md5 = _is.readString(16, false);
        installerPackage = _is.readString(17, false);
        permissions = (ArrayList<String>) _is.read(cache_permissions, 18, false);
        receiverName = _is.readString(19, false);
        providerName = _is.readString(20, false);
        installSource = _is.readString(21, false);
        sizeKb = _is.read(sizeKb, 22, false);
        uid = _is.read(uid, 23, false);
        versionName = _is.readString(24, false);
        sourceDir = _is.readString(25, false);
        dataDir = _is.readString(26, false);
        softName = _is.readString(27, false);
        iconUrl = _is.readString(28, false);
        fileSize = _is.read(fileSize, 29, false);
        text = _is.readString(30, false);
    }

    static ArrayList<String> cache_permissions;

    static {
        cache_permissions = new ArrayList<String>();
        cache_permissions.add("");
    }
}
