package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftUsageItem extends PrileLia {

    public String packageName = "";
    public String appId = "";
    public int position = 0;
    public String softName = "";
    public String versionName = "";
    public int versionCode = 0;
    public int actionType = 0;
    public long downloadTime = 0L;
    public long installTime = 0L;
    public int netType = 0;
    public int downloadSpeed = 0;
    public int sourceType = 0;
    public int fileSizeKb = 0;
    public int failed = 0;
    public String topicId = "";
    public String categoryId = "";
    public String reportContext = "";
    public String remark = "";
    public String channel = "";
    public String downloadUrl = "";
    public long reportTime = 0L;

    public SoftUsageItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (appId != null) {
            _os.write(appId, 1);
        }
        _os.write(position, 2);
        if (softName != null) {
            _os.write(softName, 3);
        }
        if (versionName != null) {
            _os.write(versionName, 4);
        }
        _os.write(versionCode, 5);
        _os.write(actionType, 6);
        _os.write(downloadTime, 7);
        _os.write(installTime, 8);
        _os.write(netType, 9);
        _os.write(downloadSpeed, 10);
        _os.write(sourceType, 11);
        _os.write(fileSizeKb, 12);
        _os.write(failed, 13);
        if (topicId != null) {
            _os.write(topicId, 14);
        }
        if (categoryId != null) {
            _os.write(categoryId, 15);
        }
        if (reportContext != null) {
            _os.write(reportContext, 16);
        }
        if (remark != null) {
            _os.write(remark, 17);
        }
        if (channel != null) {
            _os.write(channel, 18);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 19);
        }
        _os.write(reportTime, 20);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        appId = _is.readString(1, false);
        position = _is.read(position, 2, false);
        softName = _is.readString(3, false);
        versionName = _is.readString(4, false);
        versionCode = _is.read(versionCode, 5, false);
        actionType = _is.read(actionType, 6, false);
        downloadTime = _is.read(downloadTime, 7, false);
        installTime = _is.read(installTime, 8, false);
        netType = _is.read(netType, 9, false);
        downloadSpeed = _is.read(downloadSpeed, 10, false);
        sourceType = _is.read(sourceType, 11, false);
        fileSizeKb = _is.read(fileSizeKb, 12, false);
        failed = _is.read(failed, 13, false);
        topicId = _is.readString(14, false);
        categoryId = _is.readString(15, false);
        reportContext = _is.readString(16, false);
        remark = _is.readString(17, false);
        channel = _is.readString(18, false);
        downloadUrl = _is.readString(19, false);
        reportTime = _is.read(reportTime, 20, false);
    }
}
