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
        // Copies field by field; objects are shared, not cloned. isUpdate, onlyWifi, autoInstall
        // and entryScene are not carried over.
        SoftItem softItem = new SoftItem();
        softItem.status = downloadItem.status;
        softItem.localPath = downloadItem.localPath;
        softItem.fileName = downloadItem.fileName;
        softItem.fileSize = downloadItem.fileSize;
        softItem.appName = downloadItem.appName;
        softItem.packageName = downloadItem.packageName;
        softItem.iconUrl = downloadItem.iconUrl;
        softItem.signatureMd5 = downloadItem.signatureMd5;
        softItem.downloadUrl = downloadItem.downloadUrl;
        softItem.predownload = downloadItem.predownload;
        softItem.progress = downloadItem.progress;
        softItem.description = downloadItem.description;
        softItem.versionCode = downloadItem.versionCode;
        softItem.versionName = downloadItem.versionName;
        softItem.fileMd5 = downloadItem.fileMd5;
        softItem.downloadScene = downloadItem.downloadScene;
        softItem.recommendId = downloadItem.recommendId;
        softItem.recommendExtra = downloadItem.recommendExtra;
        softItem.trackId = downloadItem.trackId;
        softItem.trackExtra = downloadItem.trackExtra;
        softItem.reportId = downloadItem.reportId;
        softItem.reportExtra = downloadItem.reportExtra;
        softItem.referrer = downloadItem.referrer;
        softItem.channelId = downloadItem.channelId;
        softItem.position = downloadItem.position;
        softItem.extraData = downloadItem.extraData;
        return softItem;
    }

    /**
     * Convert SoftItem to DownloadItem
     */
    public static DownloadItem toDownloadItem(SoftItem softItem, ObterelEntryScene scene, boolean wifiAllowed, int sequence) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.fileName = softItem.fileName;
        downloadItem.fileSize = softItem.fileSize;
        downloadItem.appName = softItem.appName;
        downloadItem.packageName = softItem.packageName;
        downloadItem.iconUrl = softItem.iconUrl;
        downloadItem.signatureMd5 = softItem.signatureMd5;
        downloadItem.downloadUrl = softItem.downloadUrl;
        downloadItem.predownload = softItem.predownload;
        downloadItem.progress = softItem.progress;
        downloadItem.description = softItem.description;
        // Items built here always auto-install.
        downloadItem.autoInstall = true;
        if (softItem.downloadScene == DownloadScene.UPDATE) {
            downloadItem.isUpdate = true;
        } else {
            downloadItem.isUpdate = false;
        }

        downloadItem.versionCode = softItem.versionCode;
        downloadItem.versionName = softItem.versionName;
        downloadItem.fileMd5 = softItem.fileMd5;
        // onlyWifi is the inverse of wifiAllowed.
        downloadItem.onlyWifi = !wifiAllowed;
        // Position comes from the sequence argument, not from softItem.position.
        downloadItem.position = sequence;
        downloadItem.displayStyle = RcmReportItem.DisplayStyle.GRID;
        downloadItem.entryScene = scene;
        downloadItem.downloadScene = softItem.downloadScene;
        downloadItem.recommendId = softItem.recommendId;
        downloadItem.recommendExtra = softItem.recommendExtra;
        downloadItem.trackId = softItem.trackId;
        downloadItem.trackExtra = softItem.trackExtra;
        // With a null sourceType the field keeps its DownloadItem default; otherwise the enum's
        // ordinal is stored, so reordering that enum changes stored values.
        if (softItem.sourceType != null) {
            downloadItem.sourceType = softItem.sourceType.ordinal();
        }
        downloadItem.reportId = softItem.reportId;
        downloadItem.reportExtra = softItem.reportExtra;
        downloadItem.referrer = softItem.referrer;
        downloadItem.localPath = softItem.localPath;
        downloadItem.channelId = softItem.channelId;
        downloadItem.extraData = softItem.extraData;
        return downloadItem;
    }

    public static DownloadItem rcmInfoToDownloadItem(RcmAppInfo softInfo, ObterelEntryScene scene, int index, boolean wifiAllowed, DownloadScene downScene) {
        DownloadItem downloadItem = new DownloadItem();
        // The name is package name, version name and ".apk" before sanitizing, e.g. "com.example"
        // and "1.2" give "com.example1.2.apk". The other converters build names the same way, so
        // they match.
        downloadItem.fileName = StringSanitizer.sanitizeName(softInfo.packageName + softInfo.versionName + ".apk");
        downloadItem.fileSize = softInfo.fileSize;
        downloadItem.appName = softInfo.appName;
        downloadItem.packageName = softInfo.packageName;
        downloadItem.iconUrl = softInfo.iconUrl;
        downloadItem.signatureMd5 = softInfo.signatureMd5;
        downloadItem.downloadUrl = softInfo.downloadUrl;
        // predownload is true for every downloadType except 1.
        downloadItem.predownload = softInfo.downloadType != 1;
        downloadItem.progress = 0;
        downloadItem.description = softInfo.description;
        downloadItem.autoInstall = true;
        downloadItem.isUpdate = false;
        // Unlike the baseInfo converters, a null or non-numeric versionCode throws
        // NumberFormatException here instead of falling back to 0.
        downloadItem.versionCode = Integer.parseInt(softInfo.versionCode);
        downloadItem.versionName = softInfo.versionName;
        downloadItem.fileMd5 = softInfo.fileMd5;
        downloadItem.onlyWifi = !wifiAllowed;
        downloadItem.position = index;
        downloadItem.displayStyle = RcmReportItem.DisplayStyle.GRID;
        downloadItem.entryScene = scene;
        downloadItem.downloadScene = downScene;
        downloadItem.recommendId = softInfo.recommendId;
        // recommendExtra is always empty here. localPath, referrer and extraData are not set.
        downloadItem.recommendExtra = "";
        downloadItem.trackId = softInfo.trackId;
        downloadItem.trackExtra = softInfo.trackExtra;
        // sourceType must be non-null here, as in both baseInfo converters.
        downloadItem.sourceType = softInfo.sourceType.ordinal();
        downloadItem.reportId = softInfo.reportId;
        downloadItem.reportExtra = softInfo.reportExtra;
        downloadItem.channelId = softInfo.channelId;
        return downloadItem;

    }

    public static DownloadItem baseInfoToDownloadItem(BaseItemInfo baseItemInfo){
        // Any input other than RcmAppInfo, including null, gives null.
        if (baseItemInfo instanceof RcmAppInfo) {
            DownloadItem downloadItem = new DownloadItem();
            final RcmAppInfo appInfo = (RcmAppInfo) baseItemInfo;
            downloadItem.fileName = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
            downloadItem.fileSize = appInfo.fileSize;
            downloadItem.appName = appInfo.appName;
            downloadItem.packageName = appInfo.packageName;
            downloadItem.iconUrl = appInfo.iconUrl;
            downloadItem.signatureMd5 = appInfo.signatureMd5;
            downloadItem.downloadUrl = appInfo.downloadUrl;
            downloadItem.progress = 0;
            downloadItem.description = appInfo.description;
            // This variant is the non-silent one: no auto-install, downloadMode 1, isSilent false
            // and no recommendId. Neither variant sets onlyWifi, scenes or position.
            downloadItem.autoInstall = false;
            downloadItem.isUpdate = false;
            int appVersionCode = 0;
            // A null or non-numeric versionCode leaves it at 0.
            try {
                appVersionCode = Integer.parseInt(appInfo.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadItem.versionCode = appVersionCode;
            downloadItem.versionName = appInfo.versionName;
            downloadItem.fileMd5 = appInfo.fileMd5;
            downloadItem.downloadMode = 1;
            downloadItem.status = DownloadStatus.NORMAL;
            downloadItem.isSilent = false;
            downloadItem.trackId = appInfo.trackId;
            downloadItem.trackExtra = appInfo.trackExtra;
            downloadItem.sourceType = appInfo.sourceType.ordinal();
            downloadItem.reportId = appInfo.reportId;
            downloadItem.reportExtra = appInfo.reportExtra;
            downloadItem.channelId = appInfo.channelId;
            return downloadItem;
        }
        return null;
    }

    public static DownloadItem baseInfoToSilentDownloadItem(BaseItemInfo baseItemInfo){
        // Silent variant: same mapping as above except auto-install on, downloadMode 0, isSilent
        // true and recommendId copied.
        if (baseItemInfo instanceof RcmAppInfo) {
            DownloadItem downloadItem = new DownloadItem();
            final RcmAppInfo appInfo = (RcmAppInfo) baseItemInfo;
            downloadItem.fileName = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
            downloadItem.fileSize = appInfo.fileSize;
            downloadItem.appName = appInfo.appName;
            downloadItem.packageName = appInfo.packageName;
            downloadItem.recommendId = appInfo.recommendId;
            downloadItem.iconUrl = appInfo.iconUrl;
            downloadItem.signatureMd5 = appInfo.signatureMd5;
            downloadItem.downloadUrl = appInfo.downloadUrl;
            downloadItem.progress = 0;
            downloadItem.description = appInfo.description;
            downloadItem.autoInstall = true;
            downloadItem.isUpdate = false;
            int appVersionCode = 0;
            try {
                appVersionCode = Integer.parseInt(appInfo.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadItem.versionCode = appVersionCode;
            downloadItem.versionName = appInfo.versionName;
            downloadItem.fileMd5 = appInfo.fileMd5;
            downloadItem.downloadMode = 0;
            downloadItem.status = DownloadStatus.NORMAL;
            downloadItem.isSilent = true;
            downloadItem.trackId = appInfo.trackId;
            downloadItem.trackExtra = appInfo.trackExtra;
            downloadItem.sourceType = appInfo.sourceType.ordinal();
            downloadItem.reportId = appInfo.reportId;
            downloadItem.reportExtra = appInfo.reportExtra;
            downloadItem.channelId = appInfo.channelId;
            return downloadItem;
        }
        return null;
    }
}
