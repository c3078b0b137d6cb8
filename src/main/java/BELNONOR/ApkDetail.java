package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ApkDetail extends PrileLia {

    public String apkUrl = "";
    public String bannerUrl = "";
    public String description = "";
    public long fileSizeKb = 0L;
    public String md5Code = "";
    public String packageName = "";
    public String uniqueId = "";
    public String updateTime = "";
    public String versionName = "";

    public ApkDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (apkUrl != null) {
            _os.write(apkUrl, 0);
        }
        if (bannerUrl != null) {
            _os.write(bannerUrl, 1);
        }
        if (description != null) {
            _os.write(description, 2);
        }
        _os.write(fileSizeKb, 3);
        if (md5Code != null) {
            _os.write(md5Code, 4);
        }
        if (packageName != null) {
            _os.write(packageName, 5);
        }
        if (uniqueId != null) {
            _os.write(uniqueId, 6);
        }
        if (updateTime != null) {
            _os.write(updateTime, 7);
        }
        if (versionName != null) {
            _os.write(versionName, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        apkUrl = _is.readString(0, false);
        bannerUrl = _is.readString(1, false);
        description = _is.readString(2, false);
        fileSizeKb = _is.read(fileSizeKb, 3, false);
        md5Code = _is.readString(4, false);
        packageName = _is.readString(5, false);
        uniqueId = _is.readString(6, false);
        updateTime = _is.readString(7, false);
        versionName = _is.readString(8, false);
    }
}
