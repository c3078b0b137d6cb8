/*
 * Carries out the three PackageNameCallback requests on the AppDownloadManager instance for the
 * app context. Lists of file names are paused or cancelled, and checked items become LDownloadInfo
 * entries that are started.
 */
package download.task;

import app.AppContext;
import app.download.callback.PackageNameCallback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wsdownloader.access.AppDownloadManager;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards requests to the in-process app downloader, and names each file by apkMd5.
 */
public class LocalDownloadRequester implements PackageNameCallback {
    @Override
    public void onPackagesInstalled(List<String> fileNames) {
        // onPackagesInstalled pauses the named downloads.
        AppDownloadManager.getInstance(AppContext.context).pauseApps(fileNames);
    }

    @Override
    public void onItemsChecked(List<DownloadItem> items) {
        List<LDownloadInfo> infos = new ArrayList<>();
        for (DownloadItem item : items) {
            LDownloadInfo info = new LDownloadInfo();
            // The download is named by apkMd5, its URL is iconUrl and tags serves as its backup
            // URL list, so these fields must be filled first, as onItemAdded does.
            info.appName = item.apkMd5;
            info.appUrl = item.iconUrl;
            info.backupUrls = item.tags;
            infos.add(info);
        }
        AppDownloadManager.getInstance(AppContext.context).downloadApps(infos);
    }

    @Override
    public void onPackagesRemoved(List<String> fileNames) {
        AppDownloadManager.getInstance(AppContext.context).cancelApps(fileNames);
    }
}
