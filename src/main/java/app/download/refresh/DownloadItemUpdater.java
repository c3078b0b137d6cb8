/*
 * Writes recommendation results onto the download tasks that DownloadCenter currently shows. Each
 * update entry is paired with a task by package name, and the changed fields are saved back
 * through DownloadCenter.
 */
package app.download.refresh;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import app.update.data.AppUpdateEntry;

import java.util.List;

/**
 * Writes the update entries into the matching download items
 */
public class DownloadItemUpdater implements UpdateApplier {

    @Override
    public void applyUpdates(List<AppUpdateEntry> entryList) {
        if (entryList == null || entryList.size() <= 0) {
            return;
        }

        List<DownloadItem> itemList = DownloadCenter.getInstance()
                .getVisibleTasks();

        for (AppUpdateEntry entry : entryList) {
            for (DownloadItem item : itemList) {
                // Only the first task with the same package name receives an entry, and entries
                // with no match are skipped. The channel written here is what RecommendRefresher's
                // filter checks on later refreshes, and extraInfo is what RecommendApi sends on
                // the next request.
                if (entry.packageName.equals(item.packageName)) {
                    item.extraInfo = entry.apkUrl;
                    item.reportInfo = entry.apkMd5;
                    item.channel = entry.sourceTag;
                    DownloadCenter.getInstance().updateCommercialFields(item);
                    break;
                }
            }
        }
    }
}
