/*
 * Copies fields between the item shapes used for downloads: DownloadItem, SoftItem and the
 * recommendation RcmAppInfo, which is reached directly or as a BaseItemInfo. Each method allocates
 * a fresh target and assigns fields one by one, so a field added to either class is carried over
 * only if a line is added here. The RcmAppInfo paths derive apkMd5, the item's file-name key, from
 * package name plus version name. RcmSoftItemConverter uses the same formula, so an app version
 * converted either way lands on the same key. The two BaseItemInfo methods differ only in the
 * silent, auto-install, download-mode and recommendId settings.
 */
package app.download.helper;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import app.util3.StringSanitizer;

public class DownloadItemConverter {

    /**
     * Convert DownloadItem to SoftItem
     */
    public static SoftItem toSoftItem(DownloadItem downloadItem) {
        SoftItem softItem = new SoftItem();
        softItem.downloadMode = downloadItem.status;
        softItem.language = downloadItem.versionName;
        softItem.uniqueKey = downloadItem.apkMd5;
        softItem.sizeBytes = downloadItem.fileSize;
        softItem.name = downloadItem.appName;
        softItem.packageName = downloadItem.packageName;
        softItem.iconUrl = downloadItem.iconUrl;
        softItem.signature = downloadItem.certMd5;
        softItem.extraOne = downloadItem.downloadUrl;
        softItem.predownload = downloadItem.predownload;
        softItem.downloadCount = downloadItem.progress;
        softItem.description = downloadItem.description;
        softItem.versionCode = downloadItem.versionCode;
        softItem.versionName = downloadItem.versionName;
        softItem.md5 = downloadItem.fileMd5;
        softItem.downloadSource = downloadItem.scene;
        softItem.recommendId = downloadItem.recommendId;
        softItem.recommendExtra = downloadItem.recommendExtra;
        softItem.traceId = downloadItem.traceId;
        softItem.trackExtra = downloadItem.trackExtra;
        softItem.reportId = downloadItem.reportId;
        softItem.reportInfo = downloadItem.reportInfo;
        softItem.referrer = downloadItem.referrer;
        softItem.channel = downloadItem.channel;
        softItem.position = downloadItem.position;
        softItem.extraData = downloadItem.extraData;
        return softItem;
    }

    /**
     * Convert SoftItem to DownloadItem
     */
    public static DownloadItem toDownloadItem(SoftItem softItem, ObterelEntryScene scene, boolean wifiAllowed, int sequence) {
        // New items always auto-install, and status and downloadMode keep their defaults.
        // addDownloadTasks sets both when the item has to wait for Wi-Fi.
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.apkMd5 = softItem.uniqueKey;
        downloadItem.fileSize = softItem.sizeBytes;
        downloadItem.appName = softItem.name;
        downloadItem.packageName = softItem.packageName;
        downloadItem.iconUrl = softItem.iconUrl;
        downloadItem.certMd5 = softItem.signature;
        downloadItem.downloadUrl = softItem.extraOne;
        downloadItem.predownload = softItem.predownload;
        downloadItem.progress = softItem.downloadCount;
        downloadItem.description = softItem.description;
        downloadItem.autoInstall = true;
        // Only the UPDATE source marks the item as an update. Every other source, including
        // OBTEREL_MOST_USEFUL_UPDATE, gives false.
        if (softItem.downloadSource == DownloadScene.UPDATE) {
            downloadItem.isUpdate = true;
        } else {
            downloadItem.isUpdate = false;
        }

        downloadItem.versionCode = softItem.versionCode;
        downloadItem.versionName = softItem.versionName;
        downloadItem.fileMd5 = softItem.md5;
        downloadItem.wifiOnly = !wifiAllowed;
        // The row's place in its list; position keeps its default (0, a download the user started).
        downloadItem.sequence = sequence;
        downloadItem.viewStyle = RcmReportItem.DisplayStyle.GRID;
        // recoverMode keeps the entry scene passed by the caller, while scene keeps the item's own
        // download source.
        downloadItem.recoverMode = scene;
        downloadItem.scene = softItem.downloadSource;
        downloadItem.recommendId = softItem.recommendId;
        downloadItem.recommendExtra = softItem.recommendExtra;
        downloadItem.traceId = softItem.traceId;
        downloadItem.trackExtra = softItem.trackExtra;
        // sourceType is the source enum's ordinal (as RcmAppInfo carries it), so reordering that
        // enum changes stored values.
        downloadItem.sourceType = softItem.sourceType;
        downloadItem.reportId = softItem.reportId;
        downloadItem.reportInfo = softItem.reportInfo;
        downloadItem.referrer = softItem.referrer;
        // This overwrites the versionName assigned above, so a SoftItem whose language differs
        // from its versionName ends up with language as its version name.
        downloadItem.versionName = softItem.language;
        downloadItem.channel = softItem.channel;
        downloadItem.extraData = softItem.extraData;
        return downloadItem;
    }

    public static DownloadItem rcmInfoToDownloadItem(RcmAppInfo softInfo, ObterelEntryScene scene, int index, boolean wifiAllowed, DownloadScene downScene) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.apkMd5 = StringSanitizer.sanitizeName(softInfo.packageName + softInfo.versionName + ".apk");
        downloadItem.fileSize = softInfo.fileSize;
        downloadItem.appName = softInfo.appName;
        downloadItem.packageName = softInfo.packageName;
        downloadItem.iconUrl = softInfo.iconUrl;
        downloadItem.certMd5 = softInfo.certSignature;
        downloadItem.downloadUrl = softInfo.downloadUrl;
        // Any downloadType other than 1 marks a predownload: 1 gives false, while 0 or 2 give
        // true.
        downloadItem.predownload = softInfo.downloadType != 1;
        downloadItem.progress = 0;
        downloadItem.description = softInfo.description;
        downloadItem.autoInstall = true;
        downloadItem.isUpdate = false;
        downloadItem.versionCode = softInfo.versionCode;
        downloadItem.versionName = softInfo.versionName;
        downloadItem.fileMd5 = softInfo.md5;
        downloadItem.wifiOnly = !wifiAllowed;
        downloadItem.position = index;
        downloadItem.viewStyle = RcmReportItem.DisplayStyle.GRID;
        downloadItem.recoverMode = scene;
        downloadItem.scene = downScene;
        downloadItem.recommendId = softInfo.recommendId;
        downloadItem.recommendExtra = "";
        downloadItem.traceId = softInfo.traceId;
        downloadItem.trackExtra = softInfo.trackExtra;
        downloadItem.sourceType = softInfo.sourceType;
        downloadItem.reportId = softInfo.reportId;
        downloadItem.reportInfo = softInfo.reportInfo;
        downloadItem.channel = softInfo.channel;
        return downloadItem;

    }

    /**
     * Returns null unless the argument is an RcmAppInfo; a null argument fails instanceof and also
     * gives null. The result is a normal-status, non-silent item with downloadMode 1 that does not
     * auto-install. recommendId, scene and wifiOnly are left unset.
     */
    public static DownloadItem baseInfoToDownloadItem(BaseItemInfo baseItemInfo){
        if (baseItemInfo instanceof RcmAppInfo) {
            DownloadItem downloadItem = new DownloadItem();
            final RcmAppInfo appInfo = (RcmAppInfo) baseItemInfo;
            downloadItem.apkMd5 = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
            downloadItem.fileSize = appInfo.fileSize;
            downloadItem.appName = appInfo.appName;
            downloadItem.packageName = appInfo.packageName;
            downloadItem.iconUrl = appInfo.iconUrl;
            downloadItem.certMd5 = appInfo.certSignature;
            downloadItem.downloadUrl = appInfo.downloadUrl;
            downloadItem.progress = 0;
            downloadItem.description = appInfo.description;
            downloadItem.autoInstall = false;
            downloadItem.isUpdate = false;
            int appVersionCode = 0;
            // If reading versionCode throws, the stack trace is printed and versionCode falls back
            // to 0.
            try {
                appVersionCode = appInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadItem.versionCode = appVersionCode;
            downloadItem.versionName = appInfo.versionName;
            downloadItem.fileMd5 = appInfo.md5;
            downloadItem.downloadMode = 1;
            downloadItem.status = DownloadStatus.NORMAL;
            downloadItem.isSilent = false;
            downloadItem.traceId = appInfo.traceId;
            downloadItem.trackExtra = appInfo.trackExtra;
            downloadItem.sourceType = appInfo.sourceType;
            downloadItem.reportId = appInfo.reportId;
            downloadItem.reportInfo = appInfo.reportInfo;
            downloadItem.channel = appInfo.channel;
            return downloadItem;
        }
        return null;
    }

    /**
     * Uses the same mapping as baseInfoToDownloadItem, except that the item is silent,
     * auto-installs, uses downloadMode 0 and carries recommendId. Input that is not an RcmAppInfo,
     * including null, again gives null.
     */
    public static DownloadItem baseInfoToSilentDownloadItem(BaseItemInfo baseItemInfo){
        if (baseItemInfo instanceof RcmAppInfo) {
            DownloadItem downloadItem = new DownloadItem();
            final RcmAppInfo appInfo = (RcmAppInfo) baseItemInfo;
            downloadItem.apkMd5 = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
            downloadItem.fileSize = appInfo.fileSize;
            downloadItem.appName = appInfo.appName;
            downloadItem.packageName = appInfo.packageName;
            downloadItem.recommendId = appInfo.recommendId;
            downloadItem.iconUrl = appInfo.iconUrl;
            downloadItem.certMd5 = appInfo.certSignature;
            downloadItem.downloadUrl = appInfo.downloadUrl;
            downloadItem.progress = 0;
            downloadItem.description = appInfo.description;
            downloadItem.autoInstall = true;
            downloadItem.isUpdate = false;
            int appVersionCode = 0;
            try {
                appVersionCode = appInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadItem.versionCode = appVersionCode;
            downloadItem.versionName = appInfo.versionName;
            downloadItem.fileMd5 = appInfo.md5;
            downloadItem.downloadMode = 0;
            downloadItem.status = DownloadStatus.NORMAL;
            downloadItem.isSilent = true;
            downloadItem.traceId = appInfo.traceId;
            downloadItem.trackExtra = appInfo.trackExtra;
            downloadItem.sourceType = appInfo.sourceType;
            downloadItem.reportId = appInfo.reportId;
            downloadItem.reportInfo = appInfo.reportInfo;
            downloadItem.channel = appInfo.channel;
            return downloadItem;
        }
        return null;
    }
}
