package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class FlatAppInfo extends PrileLia {

    public String appId = "";
    public String certSignature = "";
    public long fileSize = 0L;
    public String iconUrl = "";
    public String name = "";
    public FlatPackageInfo packageInfo = null;
    public String permission = "";
    public float scoreCount = 0.0f;
    public float scoreSum = 0.0f;
    public ArrayList<String> screenshotUrls = null;
    public String summary = "";
    public ArrayList<String> thumbnailUrls = null;

    public FlatAppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appId != null) {
            _os.write(appId, 0);
        }
        if (certSignature != null) {
            _os.write(certSignature, 1);
        }
        _os.write(fileSize, 2);
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (name != null) {
            _os.write(name, 4);
        }
        if (packageInfo != null) {
            _os.write(packageInfo, 5);
        }
        if (permission != null) {
            _os.write(permission, 6);
        }
        _os.write(scoreCount, 7);
        _os.write(scoreSum, 8);
        if (screenshotUrls != null) {
            _os.write(screenshotUrls, 9);
        }
        if (summary != null) {
            _os.write(summary, 10);
        }
        if (thumbnailUrls != null) {
            _os.write(thumbnailUrls, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.readString(0, false);
        certSignature = _is.readString(1, false);
        fileSize = _is.read(fileSize, 2, false);
        iconUrl = _is.readString(3, false);
        name = _is.readString(4, false);
        packageInfo = (FlatPackageInfo) _is.read(cache_packageInfo, 5, false);
        permission = _is.readString(6, false);
        scoreCount = _is.read(scoreCount, 7, false);
        scoreSum = _is.read(scoreSum, 8, false);
        screenshotUrls = (ArrayList<String>) _is.read(cache_screenshotUrls, 9, false);
        summary = _is.readString(10, false);
        thumbnailUrls = (ArrayList<String>) _is.read(cache_thumbnailUrls, 11, false);
    }

    static FlatPackageInfo cache_packageInfo;
    static ArrayList<String> cache_screenshotUrls;
    static ArrayList<String> cache_thumbnailUrls;

    static {
        cache_packageInfo = new FlatPackageInfo();
        cache_screenshotUrls = new ArrayList<String>();
        cache_screenshotUrls.add("");
        cache_thumbnailUrls = new ArrayList<String>();
        cache_thumbnailUrls.add("");
    }
}
