package core;

import android.content.Context;

import com.tencent.wscl.wsdownloader.access.AppDownloadManager;
import com.tencent.wscl.wsdownloader.access.DownloadEvent;
import com.tencent.wscl.wsdownloader.access.DownloadListener2;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;

import java.util.ArrayList;
import java.util.Collections;

import download.DownloadInfo;
import download.DownloadListener;

/**
 * The app download a shortcut screen starts: one file, downloaded by the app's AppDownloadManager
 * into a folder under the app's name, its progress told to a DownloadListener with the app's
 * package name.
 */
public class DownloadTaskManager {

    private final AppDownloadManager downloader;
    private String fileName;

    public DownloadTaskManager(Context context) {
        downloader = AppDownloadManager.getInstance(context.getApplicationContext());
    }

    public void download(String dir, String fileName, String url, final String packageName,
            final DownloadListener listener) {
        this.fileName = fileName;
        downloader.setDownloadDir(dir);
        downloader.setListener(new DownloadListener2() {
            @Override
            public void onEvent(DownloadEvent event) {
                if (event.status == DownloadEvent.EventStatus.STATUS_ALL_FINSH.toInt()) {
                    return;
                }
                DownloadInfo info = new DownloadInfo();
                info.status = event.status;
                info.packageName = packageName;
                info.downloadedSize = event.startOffset;
                info.totalSize = event.totalBytes;
                info.savePath = event.savePath;
                listener.onStatusChanged(info);
            }
        });
        LDownloadInfo info = new LDownloadInfo();
        info.appName = fileName;
        info.appUrl = url;
        ArrayList<LDownloadInfo> list = new ArrayList<LDownloadInfo>();
        list.add(info);
        downloader.downloadApps(list);
    }

    public void cancel() {
        if (fileName != null) {
            downloader.cancelApps(new ArrayList<String>(Collections.singletonList(fileName)));
        }
    }
}
