/*
 * Maps one recommended-app record onto a software list item, marking it as recommended and copying
 * fields across, with a few converted on the way.
 */
package apprecommend;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;

import app.util3.StringSanitizer;

public class RcmAppConverter {
    /**
     * rcmAppInfo must be non-null, since its fields are read without a check.
     */
    public static AppPackageSoftItem convert(RcmAppInfo rcmAppInfo) {
        AppPackageSoftItem packageSoftItem = new AppPackageSoftItem();
        packageSoftItem.recommended = true;
        packageSoftItem.signature = rcmAppInfo.certSignature;
        packageSoftItem.tags = rcmAppInfo.permissions;
        packageSoftItem.iconUrl = rcmAppInfo.iconUrl;
        packageSoftItem.title = rcmAppInfo.title;
        // Integer division truncates, so 2047 gives 1 and anything under 1024 gives 0.
        packageSoftItem.sizeBytes = rcmAppInfo.fileSize / 1024;
        packageSoftItem.versionName = rcmAppInfo.versionName;
        packageSoftItem.packageName = rcmAppInfo.packageName;

        int md5 = 0;
        // Anything parseInt rejects, null included, is caught and printed, leaving 0.
        try {
            md5 = Integer.parseInt(rcmAppInfo.md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        packageSoftItem.versionCode = md5;

        // Disabled only when the source versionCode is exactly 1; every other value, 0 included,
        // leaves it enabled.
        packageSoftItem.enabled = !(rcmAppInfo.versionCode == 1);
        packageSoftItem.source = rcmAppInfo.source;
        packageSoftItem.summary = rcmAppInfo.summary;
        packageSoftItem.extraOne = rcmAppInfo.apkUrl;
        // Built from packageName + versionName + ".apk", so a null part becomes the text "null"
        // before sanitizing.
        packageSoftItem.uniqueKey = StringSanitizer.sanitizeName(rcmAppInfo.packageName + rcmAppInfo.versionName + ".apk");

        packageSoftItem.appName = rcmAppInfo.appName;
        packageSoftItem.detailUrl = rcmAppInfo.detailUrl;
        packageSoftItem.description = rcmAppInfo.description;
        packageSoftItem.updateTime = rcmAppInfo.updateTime;


        packageSoftItem.developer = rcmAppInfo.developerName;
        packageSoftItem.rank = rcmAppInfo.priority;
        packageSoftItem.tagOne = rcmAppInfo.tag;

        // Without presentInfo the four present fields keep the item's defaults.
        if(rcmAppInfo.presentInfo != null){
            packageSoftItem.presentIcon = rcmAppInfo.presentInfo.icon;
            packageSoftItem.presentUrl = rcmAppInfo.presentInfo.url;
            packageSoftItem.presentTitle = rcmAppInfo.presentInfo.title;
            packageSoftItem.presentDesc = rcmAppInfo.presentInfo.presentDesc;
        }
        return packageSoftItem;
    }
}
