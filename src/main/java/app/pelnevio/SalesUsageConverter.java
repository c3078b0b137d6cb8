/*
 * Copies the fields of a soft item or a download item into a new usage-info entity. Both methods
 * set scene to the ordinal of INIT and withSource to false, then fill each remaining entity field
 * from one source field.
 */
package app.pelnevio;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

/**
 * 渠道包使用详情转化类
 */
public class SalesUsageConverter {
    /**
     * Each entity field takes the soft item field named beside it, so a change to either class
     * needs this table checked line by line.
     */
    public static SalesUsageInfoEntity fromSoftItem(SoftItem item) {
        SalesUsageInfoEntity info = new SalesUsageInfoEntity();

        // The ordinal follows the enum's declaration order, so reordering that enum changes the
        // stored scene.
        info.scene = ObterelEntryScene.INIT.ordinal();
        info.appName = item.packageName;
        info.packageName = item.name;
        info.pageTitle = item.iconUrl;
        info.versionCode = item.installType;
        info.sourceName = item.description;
        info.paused = item.hasUpdate;
        info.withSource = false;
        // The cast narrows the size; for a long, values of 2^31 or more wrap to negative, so
        // 3,000,000,000 becomes -1,294,967,296.
        info.fileSize = (int) item.sizeBytes;
        info.iconUrl = item.versionName;
        info.recommendId = item.developer;
        info.traceId = item.tagOne;
        info.extraInfo = item.language;
        info.reportInfo = item.screenshotUrl;
        info.channel = item.permissions;
        return info;
    }

    /**
     * Each entity field takes the download item field of the same name.
     */
    public static SalesUsageInfoEntity fromDownloadItem(DownloadItem item) {
        SalesUsageInfoEntity info = new SalesUsageInfoEntity();

        info.scene = ObterelEntryScene.INIT.ordinal();
        info.appName = item.appName;
        info.packageName = item.packageName;
        info.pageTitle = item.pageTitle;
        info.versionCode = item.versionCode;
        info.sourceName = item.sourceName;
        info.paused = item.paused;
        info.withSource = false;
        info.fileSize = (int) item.fileSize;
        info.iconUrl = item.iconUrl;
        info.recommendId = item.recommendId;
        info.traceId = item.traceId;
        info.extraInfo = item.extraInfo;
        info.reportInfo = item.reportInfo;
        info.channel = item.channel;
        return info;
    }
}
