/*
 * Turns transfer counts into a single toast. The toast is posted to the main thread, so callers on
 * background threads can use these methods.
 */
package app.filesearch;

import app.AppContext;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import com.tencent.belnonor.file.R;

public class BackupMessages {
    public static void showBackupResult(final int totalCount, final int successCount) {
        MainThread2.runOnMainThread(new Runnable() {
            public void run() {
                // failedCount counts the files not started. For example, total 5 and success 3
                // give a toast for 3 started and 2 skipped, joined by a comma. Zero successes show
                // only the nothing-to-download toast, whatever the total.
                int failedCount = totalCount - successCount;
                if (successCount == 0) {
                    ToastHelper.showToast(AppContext.context.getString(R.string.nothingToDownload));
                } else if (failedCount > 0) {
                    ToastHelper.showToast(AppContext.context.getString(R.string.downloadStartedCount, new Object[]{Integer.valueOf(successCount)}) + "," + AppContext.context.getString(R.string.downloadSkippedCount, new Object[]{Integer.valueOf(failedCount)}));
                } else {
                    ToastHelper.showToast(AppContext.context.getString(R.string.downloadStartedCount, new Object[]{Integer.valueOf(successCount)}));
                }
            }
        });
    }

    public static void showBackupResultWithCloud(final int totalCount, final int yunCt, final int bigCt) {
        MainThread2.runOnMainThread(new Runnable() {
            public void run() {
                // yunCt is the number of files being uploaded and bigCt the number above the size
                // threshold. When nothing uploads, the all-on-cloud toast appears only if no file
                // was big; otherwise no toast appears at all.
                int notYunCt = totalCount - yunCt;
                if (yunCt == 0) {
                    if (bigCt == 0) {
                        ToastHelper.showToast(AppContext.context.getString(R.string.allFilesOnCloud));
                    }
                } else if (notYunCt > 0) {
                    ToastHelper.showToast(AppContext.context.getString(R.string.backupStartedCount, new Object[]{Integer.valueOf(yunCt)}) + "," + AppContext.context.getString(R.string.backupSkippedCount, new Object[]{Integer.valueOf(notYunCt)}));
                } else {
                    ToastHelper.showToast(AppContext.context.getString(R.string.backupStartedCount, new Object[]{Integer.valueOf(yunCt)}));
                }
            }
        });
    }
}
