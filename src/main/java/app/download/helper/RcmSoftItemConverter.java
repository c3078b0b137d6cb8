package app.download.helper;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import app.util3.StringSanitizer;

public class RcmSoftItemConverter {

    /**
     * Convert RcmAppInfo to SoftItem
     */
    public static SoftItem rcmInfoToSoftItem(RcmAppInfo softInfo) {
        SoftItem softItem = new SoftItem();
        // Uses the same name rule as DownloadItemConverter, so names built from the same
        // RcmAppInfo match.
        softItem.fileName = StringSanitizer.sanitizeName(softInfo.packageName + softInfo.versionName + ".apk");
        softItem.fileSize = softInfo.fileSize;
        softItem.appName = softInfo.appName;
        softItem.packageName = softInfo.packageName;
        softItem.iconUrl = softInfo.iconUrl;
        softItem.signatureMd5 = softInfo.signatureMd5;
        softItem.downloadUrl = softInfo.downloadUrl;
        softItem.progress = 0;
        softItem.description = softInfo.description;
        softItem.fromRecommend = true;
        softItem.versionName = softInfo.versionName;
        softItem.fileMd5 = softInfo.fileMd5;
        softItem.itemType = 1;
        softItem.status = DownloadStatus.NORMAL;
        softItem.trackId = softInfo.trackId;
        softItem.trackExtra = softInfo.trackExtra;
        // The enum is copied as is; the DownloadItem converters store its ordinal instead.
        softItem.sourceType = softInfo.sourceType;
        softItem.recommendText = softInfo.recommendText;
        try {
            // A null or non-numeric versionCode throws and leaves versionCode at its SoftItem
            // default.
            softItem.versionCode = Integer.valueOf(softInfo.versionCode);
        } catch (Exception e) {
            // Ignore
        }
        softItem.reportExtra = softInfo.reportExtra;
        softItem.channelId = softInfo.channelId;
        return softItem;
    }
}
