/*
 * Turns one download event into usage records: two legacy entries built from the same item fields,
 * then a counter report, then a clear of the pending usage data. All of it sits inside one catch,
 * so no reporting error reaches the caller.
 */
package app.download.report;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

/**
 * Reports download events
 */
public class DownloadReporter implements ReportListener {

    @Override
    public void onReport(DownloadItem item) {
        try {
            // The second argument checks deleteApk first: a deleted item gives 2 even when paused,
            // a paused item gives 3, and any other item gives 1.
            ObteRelUsageReporter.addObteRelItemLegacy(
                    6,
                    item.deleteApk ? 2 : (item.paused ? 3 : 1),
                    item.appName,
                    item.packageName,
                    item.pageTitle,
                    item.versionCode,
                    item.sourceName,
                    item.paused,
                    false,
                    item.fileSize,
                    item.iconUrl,
                    item.recommendId,
                    item.salesId,
                    item.extraInfo,
                    item.reportInfo);

            // Same item fields as above, but the second argument is the item's scene converted to
            // an int.
            ObteRelUsageReporter.addObteRelItemLegacy(
                    7,
                    item.scene.toInt(),
                    item.appName,
                    item.packageName,
                    item.pageTitle,
                    item.versionCode,
                    item.sourceName,
                    item.paused,
                    false,
                    item.fileSize,
                    item.iconUrl,
                    item.recommendId,
                    item.salesId,
                    item.extraInfo,
                    item.reportInfo);

            SoftUseUploadController.reportCount(
                    31868, false);

            // The clear runs only after both records and the counter have been sent; an exception
            // earlier skips it.
            ObteRelUsageReporter.clearObteRel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
