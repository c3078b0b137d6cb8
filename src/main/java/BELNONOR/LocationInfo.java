package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class LocationInfo extends PrileLia {

    public String certSignature = "";
    public ArrayList<String> permissions = null;
    public String channel = "";
    public String reason = "";
    public ApkDetail itemDetail = null;
    public String appName = "";
    public String permissionOne = "";
    public String permissionTwo = "";
    public String logoUrl = "";
    public ArrayList<String> screenshotUrls = null;
    public String summary = "";
    public String detailUrl = "";
    public String extraInfo = "";
    public int versionCode = 0;
    public ApkExtInfo detailEntry = null;
    public int category = 0;
    public String developerName = "";
    public int priority = 0;
    public int itemType = 0;
    public AppBaseInfo appInfo = null;
    public CardDetail detail = null;
    public int recommendFlag = 0;
    public ArrayList<String> screenshots = null;
    public String permissionA = "";
    public String permissionB = "";
    public float score = 0.0f;
    public String iconUrlFallback = "";
    public ArrayList<LocationInfo> items = null;
    public String key = "";

    public LocationInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (certSignature != null) {
            _os.write(certSignature, 0);
        }
        if (permissions != null) {
            _os.write(permissions, 1);
        }
        if (channel != null) {
            _os.write(channel, 2);
        }
        if (reason != null) {
            _os.write(reason, 3);
        }
        if (itemDetail != null) {
            _os.write(itemDetail, 4);
        }
        if (appName != null) {
            _os.write(appName, 5);
        }
        if (permissionOne != null) {
            _os.write(permissionOne, 6);
        }
        if (permissionTwo != null) {
            _os.write(permissionTwo, 7);
        }
        if (logoUrl != null) {
            _os.write(logoUrl, 8);
        }
        if (screenshotUrls != null) {
            _os.write(screenshotUrls, 9);
        }
        if (summary != null) {
            _os.write(summary, 10);
        }
        if (detailUrl != null) {
            _os.write(detailUrl, 11);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 12);
        }
        _os.write(versionCode, 13);
        if (detailEntry != null) {
            _os.write(detailEntry, 14);
        }
        _os.write(category, 15);
        if (developerName != null) {
            _os.write(developerName, 16);
        }
        _os.write(priority, 17);
        _os.write(itemType, 18);
        if (appInfo != null) {
            _os.write(appInfo, 19);
        }
        if (detail != null) {
            _os.write(detail, 20);
        }
        _os.write(recommendFlag, 21);
        if (screenshots != null) {
            _os.write(screenshots, 22);
        }
        if (permissionA != null) {
            _os.write(permissionA, 23);
        }
        if (permissionB != null) {
            _os.write(permissionB, 24);
        }
        _os.write(score, 25);
        if (iconUrlFallback != null) {
            _os.write(iconUrlFallback, 26);
        }
        if (items != null) {
            _os.write(items, 27);
        }
        if (key != null) {
            _os.write(key, 28);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        certSignature = _is.readString(0, false);
        permissions = (ArrayList<String>) _is.read(cache_permissions, 1, false);
        channel = _is.readString(2, false);
        reason = _is.readString(3, false);
        itemDetail = (ApkDetail) _is.read(cache_itemDetail, 4, false);
        appName = _is.readString(5, false);
        permissionOne = _is.readString(6, false);
        permissionTwo = _is.readString(7, false);
        logoUrl = _is.readString(8, false);
        screenshotUrls = (ArrayList<String>) _is.read(cache_screenshotUrls, 9, false);
        summary = _is.readString(10, false);
        detailUrl = _is.readString(11, false);
        extraInfo = _is.readString(12, false);
        versionCode = _is.read(versionCode, 13, false);
        detailEntry = (ApkExtInfo) _is.read(cache_detailEntry, 14, false);
        category = _is.read(category, 15, false);
        developerName = _is.readString(16, false);
        priority = _is.read(priority, 17, false);
        itemType = _is.read(itemType, 18, false);
        appInfo = (AppBaseInfo) _is.read(cache_appInfo, 19, false);
        detail = (CardDetail) _is.read(cache_detail, 20, false);
        recommendFlag = _is.read(recommendFlag, 21, false);
        screenshots = (ArrayList<String>) _is.read(cache_screenshots, 22, false);
        permissionA = _is.readString(23, false);
        permissionB = _is.readString(24, false);
        score = _is.read(score, 25, false);
        iconUrlFallback = _is.readString(26, false);
        items = (ArrayList<LocationInfo>) _is.read(cache_items, 27, false);
        key = _is.readString(28, false);
    }

    static ArrayList<String> cache_permissions;
    static ApkDetail cache_itemDetail;
    static ArrayList<String> cache_screenshotUrls;
    static ApkExtInfo cache_detailEntry;
    static AppBaseInfo cache_appInfo;
    static CardDetail cache_detail;
    static ArrayList<String> cache_screenshots;
    static ArrayList<LocationInfo> cache_items;

    static {
        cache_permissions = new ArrayList<String>();
        cache_permissions.add("");
        cache_itemDetail = new ApkDetail();
        cache_screenshotUrls = new ArrayList<String>();
        cache_screenshotUrls.add("");
        cache_detailEntry = new ApkExtInfo();
        cache_appInfo = new AppBaseInfo();
        cache_detail = new CardDetail();
        cache_screenshots = new ArrayList<String>();
        cache_screenshots.add("");
        cache_items = new ArrayList<LocationInfo>();
        cache_items.add(new LocationInfo());
    }
}
