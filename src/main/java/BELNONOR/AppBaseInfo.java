package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppBaseInfo extends PrileLia {

    public String apkUrl = "";
    public String appName = "";
    public String bannerUrl = "";
    public String description = "";
    public String downloadUrl = "";
    public long fileSize = 0L;
    public String md5Hash = "";
    public String packageName = "";
    public String updateTime = "";
    public String versionName = "";

    public AppBaseInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (apkUrl != null) {
            _os.write(apkUrl, 0);
        }
        if (appName != null) {
            _os.write(appName, 1);
        }
        if (bannerUrl != null) {
            _os.write(bannerUrl, 2);
        }
        if (description != null) {
            _os.write(description, 3);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 4);
        }
        _os.write(fileSize, 5);
        if (md5Hash != null) {
            _os.write(md5Hash, 6);
        }
        if (packageName != null) {
            _os.write(packageName, 7);
        }
        if (updateTime != null) {
            _os.write(updateTime, 8);
        }
        if (versionName != null) {
            _os.write(versionName, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        apkUrl = _is.readString(0, false);
        appName = _is.readString(1, false);
        bannerUrl = _is.readString(2, false);
        description = _is.readString(3, false);
        downloadUrl = _is.readString(4, false);
        fileSize = _is.read(fileSize, 5, false);
        md5Hash = _is.readString(6, false);
        packageName = _is.readString(7, false);
        updateTime = _is.readString(8, false);
        versionName = _is.readString(9, false);
    }
}
