/*
 * Maps recommendation data between three shapes. toRcmAppInfo turns a ConfigFileResponse into an
 * RcmAppInfo, dropping entries whose request flags fail a filter. toSoftItem turns that RcmAppInfo
 * into a SoftItem. toSoftItemFromRecovered copies a RecoverSoftItem into a SoftItem field by
 * field. Many values land in fields with other names, so follow a value through both steps:
 * visible becomes versionCode 1 or 2, which toSoftItem then turns into hasUpdate.
 */
package app.obterel.convert;

import android.text.TextUtils;

import app.prilelia.ConfigFileResponse;
import app.prilelia.PresentData;
import app.prilelia.TagData;
import app.util.CodecUtils;
import app.util3.StringSanitizer;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.AppPresentInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SoftItemConverter {

    public static RcmAppInfo toRcmAppInfo(ConfigFileResponse sdkRcmApp) {
        // A null response gives null. A response with null info or null request still gives an
        // object, with those fields left at their defaults.
        if (sdkRcmApp == null) {
            return null;
        }
        RcmAppInfo result = new RcmAppInfo();

        if (sdkRcmApp.info != null) {
            result.packageName = sdkRcmApp.info.packageName;
            result.md5 = String.valueOf(sdkRcmApp.info.md5);
            result.versionName = sdkRcmApp.info.versionName;
            result.displayName = sdkRcmApp.info.appPackage;
            result.appName = String.valueOf(sdkRcmApp.info.appName);
            result.developerName = sdkRcmApp.info.developerName;
        }

        if (sdkRcmApp.request != null) {
            result.logoUrl = sdkRcmApp.request.intro;
            result.summary = String.valueOf(sdkRcmApp.request.summary);
            result.certSignature = sdkRcmApp.request.md5Hex;
            //file size
            result.fileSize = sdkRcmApp.request.fileSize;
            //source
            result.source = sdkRcmApp.request.source;

            //category
            if (sdkRcmApp.request.category == 1) {
                result.category = AppCategory.GAME;
            } else {
                result.category = AppCategory.UNKNOWN;
            }

            //priority
            if (sdkRcmApp.request.priority == 1 || sdkRcmApp.request.priority == 4 || sdkRcmApp.request.priority == 6 || sdkRcmApp.request.priority == 7) {
                result.priority = 1;
            } else {
                result.priority = 0;
            }
            //description
            if (sdkRcmApp.request.content != null) {
                // The byte content becomes the description text through CodecUtils; null content
                // leaves description at its default.
                result.description = CodecUtils.decryptBytesToString(sdkRcmApp.request.content);
            }

            //type: only type 1, or type 3 with a supported channel, is kept
            if (sdkRcmApp.request.flags == 1 || (sdkRcmApp.request.flags == 3 && isSupportedChannel(result))) {
            } else {
                // Rejection happens only inside the request branch, so a response with no request
                // is never filtered out. isSupportedChannel reads developerName, which is why info
                // is copied first. For example, flags 2 returns null, while flags 3 with a
                // developerName containing "46" is kept.
                return null;
            }

            //PresentInfo
            if (sdkRcmApp.request.groupList != null && sdkRcmApp.request.groupList.size() > 0) {
                // Only the first group entry is used; any later ones are ignored.
                PresentData onePresentData = sdkRcmApp.request.groupList.get(0);
                result.presentInfo = new AppPresentInfo();
                result.presentInfo.presentDesc = onePresentData.presentDesc;
                result.presentInfo.presentId = onePresentData.presentId;
                // An unparseable or null time falls back to the current time, so a bad start or
                // end never aborts the conversion.
                result.presentInfo.startTime = parseDateToMillis(onePresentData.startTime);
                result.presentInfo.endTime = parseDateToMillis(onePresentData.endTime);

                FileLog.logInfo("GetSoftListProcessorImpl", result.packageName + ":" + onePresentData.startTime + "-" + onePresentData.endTime);
            }

        }

        result.downloadUrl = sdkRcmApp.token;
        //tag
        result.screenshotUrls = new ArrayList<String>();
        if (sdkRcmApp.entries != null) {
            for (TagData aTag : sdkRcmApp.entries) {
                result.screenshotUrls.add(aTag.text);
            }
        }
        //visible
        if (sdkRcmApp.visible) {
            result.versionCode = 1;
        } else {
            result.versionCode = 2;
        }
        result.score = sdkRcmApp.score;
        result.sizeText = sdkRcmApp.title;
        result.channel = sdkRcmApp.subtitle;
        result.iconUrl = sdkRcmApp.summary;
        result.categoryName = sdkRcmApp.linkUrl;

        return result;
    }

    /**
     * 是否合法channel
     *
     * @return true 合法channel
     */
    private static boolean isSupportedChannel(RcmAppInfo sdkRcmApp) {
        // True when developerName contains the substring "44" or "46" anywhere in it.
        return StringUtil.nullToEmpty(sdkRcmApp.developerName).contains("44") || StringUtil.nullToEmpty(sdkRcmApp.developerName).contains("46");
    }

    /**
     * 把时间yyyyMMddHHmmss格式转为毫秒
     */
    private static long parseDateToMillis(String date) {
        // The pattern reads fourteen digits as year, month, day, hour, minute and second, in the
        // device's default time zone. The formatter is lenient by default, so out-of-range parts
        // roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date parseDate = null;
        try {
            parseDate = sdf.parse(date);
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            // Any failure, including a null date making parse throw, yields the current time
            // instead of an error.
            parseDate = new Date();
        }
        return parseDate.getTime();
    }

    /**
     * Converts a recommended app into a SoftItem.
     */
    public static SoftItem toSoftItem(RcmAppInfo sdkRcmApp) {
        // sdkRcmApp must be non-null. Values go into SoftItem fields with other names: for
        // example, certSignature goes into versionName and displayName into packageName.
        SoftItem softItem = new SoftItem();
        softItem.enabled = true;
        softItem.versionName = sdkRcmApp.certSignature;
        softItem.tags = sdkRcmApp.permissions;
        softItem.summary = sdkRcmApp.logoUrl;
        softItem.packageName = sdkRcmApp.displayName;
        softItem.sizeBytes = sdkRcmApp.fileSize;
        softItem.iconUrl = sdkRcmApp.versionName;
        softItem.name = sdkRcmApp.packageName;
        softItem.installType = 0;
        softItem.sourceUrl = sdkRcmApp.categoryName;
        try {
            // md5 is text here. If it parses as an integer it becomes installType ("2" gives 2);
            // otherwise the exception is printed and installType stays 0.
            softItem.installType = Integer.parseInt(sdkRcmApp.md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // versionCode 1, which toRcmAppInfo sets for visible items, means no update; any other
        // value, including 2 or 0, means an update.
        softItem.hasUpdate = (sdkRcmApp.versionCode == 1) ? false : true;
        softItem.versionCode = sdkRcmApp.versionCode;
        softItem.tagTwo = sdkRcmApp.summary;
        softItem.description = sdkRcmApp.apkUrl;
        // The key uses the two values just stored in name and iconUrl, the same pair
        // toSoftItemFromRecovered builds its key from.
        softItem.uniqueKey = StringSanitizer.sanitizeName(sdkRcmApp.packageName + sdkRcmApp.versionName + ".apk");

        softItem.developer = sdkRcmApp.appName;
        softItem.category = sdkRcmApp.detailUrl;
        softItem.language = sdkRcmApp.description;
        softItem.screenshotUrl = sdkRcmApp.updateTime;
        softItem.extraTag = sdkRcmApp.extraTag;
        softItem.softCategory = sdkRcmApp.category;
        softItem.screenshots = sdkRcmApp.screenshotUrls;
        softItem.authorName = sdkRcmApp.sizeText;
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to source.
        if (TextUtils.isEmpty(softItem.authorName)) {
            softItem.authorName = sdkRcmApp.source;
        }
        softItem.authorUrl = sdkRcmApp.summary;
        softItem.extraOne = sdkRcmApp.downloadUrl;
        softItem.extraTwo = sdkRcmApp.iconUrl;

        softItem.flags = sdkRcmApp.downloadCount;

        softItem.pinned = sdkRcmApp.autoInstall;
        softItem.recommended = sdkRcmApp.visible;
        softItem.signature = sdkRcmApp.channel;
        softItem.minSdk = sdkRcmApp.priority;
        softItem.extraThree = sdkRcmApp.tag;
        softItem.permissions = sdkRcmApp.developerName;
        return softItem;
    }

    /**
     * 用于处理 “历史记录包含推荐” 逻辑
     *
     * @param recoverSI 已安装应用历史安装记录
     */
    public static SoftItem toSoftItemFromRecovered(RecoverSoftItem recoverSI) {
        SoftItem softItem = new SoftItem();

        softItem.enabled = true;
        softItem.versionName = recoverSI.versionName;
        softItem.tags = recoverSI.tags;
        softItem.summary = recoverSI.summary;
        softItem.packageName = recoverSI.packageName;
        softItem.sizeBytes = recoverSI.sizeBytes;
        softItem.iconUrl = recoverSI.iconUrl;
        softItem.name = recoverSI.name;
        softItem.installType = 0;
        softItem.sourceUrl = recoverSI.sourceUrl;

        softItem.installType = recoverSI.installType;
        softItem.hasUpdate = recoverSI.hasUpdate;
        softItem.versionCode = recoverSI.versionCode;
        // tagTwo takes authorUrl, matching toSoftItem, where tagTwo and authorUrl both receive
        // summary.
        softItem.tagTwo = recoverSI.authorUrl;
        softItem.description = recoverSI.description;
        // Built from name plus iconUrl, the same SoftItem fields toSoftItem fills from packageName
        // and versionName, so both conversions key an item the same way.
        softItem.uniqueKey = StringSanitizer.sanitizeName(recoverSI.name + recoverSI.iconUrl + ".apk");

        softItem.developer = recoverSI.developer;
        softItem.category = recoverSI.category;
        softItem.language = recoverSI.language;
        softItem.screenshotUrl = recoverSI.screenshotUrl;
        softItem.extraTag = recoverSI.extraTag;
        softItem.softCategory = recoverSI.softCategory;
        softItem.screenshots = recoverSI.screenshots;
        softItem.authorName = recoverSI.authorName;
        softItem.authorUrl = recoverSI.authorUrl;
        softItem.extraOne = recoverSI.extraOne;

        softItem.extraTwo = recoverSI.extraTwo;
        softItem.flags = recoverSI.flags;
        softItem.pinned = recoverSI.pinned;
        softItem.recommended = recoverSI.recommended;
        softItem.signature = recoverSI.signature;
        softItem.minSdk = recoverSI.minSdk;
        softItem.extraThree = recoverSI.extraThree;
        softItem.permissions = recoverSI.permissions;

        return softItem;
    }
}
