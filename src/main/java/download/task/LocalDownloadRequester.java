package download.task;

import app.download.callback.PackageNameCallback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.service.background.LocalDownloadClient;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards requests to the local download client, and names each file by apkMd5.
 */
public class LocalDownloadRequester implements PackageNameCallback {
    @Override
    public void onPackagesInstalled(List<String> fileNames) {
        LocalDownloadClient.getInstance().pauseDownload(fileNames);
    }

    @Override
    public void onItemsChecked(List<DownloadItem> items) {
        List<LDownloadInfo> infos = new ArrayList<>();
        for (DownloadItem item : items) {
            LDownloadInfo info = new LDownloadInfo();
            // The URL is taken from iconUrl, the same field onItemAdded hashes to make the file
            // name.
            info.fileName = item.apkMd5;
            info.url = item.iconUrl;
            info.tags = item.tags;
            infos.add(info);
        }
        LocalDownloadClient.getInstance().startDownload(infos);
    }

    @Override
    public void onPackagesRemoved(List<String> fileNames) {
        LocalDownloadClient.getInstance().cancelDownload(fileNames);
    }
}
