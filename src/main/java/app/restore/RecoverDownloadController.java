/*
 * Starts restore downloads through a SelnoNoManager and forwards its status events to a
 * BackupAdapter on the main thread. Each event becomes a fresh SoftItem holding only the uniqueKey
 * and the fields that were supplied, so the key alone identifies which item changed.
 * isApkDownloaded checks for a complete file on disk, and stop unregisters the listener.
 */
package app.restore;

import android.app.Activity;
import android.util.Log;

import app.backup.SelectableItem;
import app.pridano.SoftwareUtils;
import app.util4.MainThread2;

import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.BackupAdapter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obterel.SelnoNoManager;

public class RecoverDownloadController {
    private BackupAdapter view;
    private Activity activity;
    private SelnoNoManager downloader;
    /**
     * A value of -1 marks a numeric field as not supplied, and a null status leaves downloadMode
     * unset. position goes into rank, the same field fillDownloadState uses for progress.
     */
    private SelnoNoManager.DownloadStatusListener downloadListener = new SelnoNoManager.DownloadStatusListener() {

        @Override
        public void onStatusChanged(final String uniqueKey, final DownloadStatus status, final int downloadCount, final long publishTime, final int position, final String str, final String str2) {
            FileLog.logInfo("SelnoNoController", uniqueKey);
            final SoftItem item = new SoftItem();
            item.uniqueKey = uniqueKey;
            if (status != null) {
                item.downloadMode = status;
            }
            if (downloadCount != -1) {
                item.downloadCount = downloadCount;
            }
            if (publishTime != -1) {
                item.publishTime = publishTime;
            }
            if (position != -1) {
                item.rank = position;
            }
            // The adapter is called only on the main thread.
            MainThread2.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    onDownloadChanged(item);
                }
            });
        }
    };

    public RecoverDownloadController(Activity context, BackupAdapter view) {
        this.activity = context;
        this.view = view;
        // Creating the manager registers the listener, so events can arrive as soon as the
        // constructor returns; stop unregisters it.
        downloader = new SelnoNoManager(activity, downloadListener);
    }

    public void downloadItems(List<SelectableItem> items) {
        List<SoftItem> softItems = new ArrayList<>();
        for (SelectableItem item : items) {
            softItems.add(item.getItem());
        }
        // All items are queued in one call under the OBTEREL_RECOVER scene.
        downloader.downloadItemsWithSource(softItems, DownloadScene.OBTEREL_RECOVER);
    }

    public void downloadItem(SoftItem softItem) {
        downloader.downloadItem(softItem);
    }
    public boolean isApkDownloaded(SoftItem item) {
        // The path is derived from the item's name and installType. The APK counts as downloaded
        // only when that path is non-empty, the file exists and its length matches.
        String localPath = SoftwareUtils.getLocalApkPath(item.name, item.installType);
        // The file length in bytes is compared with sizeBytes. A 2,097,152-byte
        // file matches only when sizeBytes is 2,097,152.
        boolean available =  localPath != null && localPath.length() > 0 && new File(localPath).exists() && new File(localPath).length() == item.sizeBytes;
        Log.i("SelnoNoController", "isApkDownload: "+ item.packageName + available);
        return available;

    }

    public void stop() {
        if (downloader != null) {
            downloader.unregisterListener();
        }
    }

    private void onDownloadChanged(SoftItem item) {
        this.view.onItemStateChanged(item);
    }
}
