/*
 * Turns a recommendation RcmAppInfo into a fresh SoftItem that is marked as recommended, has
 * normal download status and has no progress.
 */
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
        softItem.uniqueKey = StringSanitizer.sanitizeName(softInfo.packageName + softInfo.versionName + ".apk");
        softItem.sizeBytes = softInfo.fileSize;
        softItem.name = softInfo.appName;
        softItem.packageName = softInfo.packageName;
        softItem.iconUrl = softInfo.iconUrl;
        softItem.signature = softInfo.certSignature;
        softItem.extraOne = softInfo.downloadUrl;
        softItem.downloadCount = 0;
        softItem.description = softInfo.description;
        softItem.recommended = true;
        softItem.versionName = softInfo.versionName;
        softItem.md5 = softInfo.md5;
        softItem.itemType = 1;
        softItem.downloadMode = DownloadStatus.NORMAL;
        softItem.traceId = softInfo.traceId;
        softItem.trackExtra = softInfo.trackExtra;
        // The source enum's ordinal, in the same int form RcmAppInfo and DownloadItem carry it.
        softItem.sourceType = softInfo.sourceType;
        softItem.summary = softInfo.summary;
        // If converting versionCode throws, the exception is ignored and versionCode keeps its
        // default.
        try {
            softItem.versionCode = Integer.valueOf(softInfo.versionCode);
        } catch (Exception e) {
            // Ignore
        }
        softItem.reportInfo = softInfo.reportInfo;
        softItem.channel = softInfo.channel;
        return softItem;
    }
}
