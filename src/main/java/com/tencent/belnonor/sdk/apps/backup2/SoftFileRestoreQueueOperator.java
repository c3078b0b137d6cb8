/*
 * Downloads queued app packages one at a time and reports each outcome through a
 * SoftStateListener. startDownload2 loops on the calling thread, taking tasks from a
 * SoftRestoreQueue, reusing an APK already present with the right size, checking free space,
 * fetching with HttpDownloader and verifying the file as a ZIP. The downloader calls
 * onProgressChanged, which updates the running byte count and percent. stopDownload ends the loop
 * from another thread; cancelTask removes or aborts a single task.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StorageInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * @brief app restore queue
 * 
 */
public class SoftFileRestoreQueueOperator implements HttpBase.DownloadProgressListener {

    private SoftStateListener callback = null;
    private SoftRestoreQueue queue = null;
    private HttpDownloader downloader = null;
    /**
     * volatile because stopDownload sets it from a different thread than the one looping in
     * startDownload2.
     */
    private volatile boolean stopped = false;
    public long downloadedBytes = 0;

    private int progress = 0;
    /**
     * Bytes of the current file already counted, so each progress report adds only the increase.
     */
    private long fileProgress = 0;

    public SoftFileRestoreQueueOperator(SoftStateListener callback) {
        this.callback = callback;
        this.queue = new SoftRestoreQueue();
    }

    public boolean addTask(SoftwareRestoreTask task) {
        return queue.enqueue(task);
    }

    public void startDownload2() {
        stopped = false;
        // Returns at once, with no callback, if no storage directory is found.
        if (!initDownloader(ContextHolder.context)) {
            return;
        }
        StorageInfo.SpaceInfo externalSize = new StorageInfo.SpaceInfo();
        StorageInfo.SpaceInfo internalSize = new StorageInfo.SpaceInfo();
        while (!stopped) {
            // downloading
            int status = 0;
            // status starts at 0, so a cached file skips fetch and goes straight to ZIP
            // verification of its existing path.
            boolean cached = false;
            SoftwareRestoreTask task = null;
            try {
                task = queue.dequeue();
                if (task == null) {
                    // An empty queue is polled every 500 ms until stopped; an exception here,
                    // including an interrupt, ends the loop without calling onStarted.
                    Thread.sleep(500);
                    continue;
                }
            } catch (Exception e) {
                Logger.e("SoftFileRestoreQueueOperator", "startDownload():" + e.toString());
                return;
            }
            callback.onStatusChanged(task.priority);

            // packageName holds the download URL set by PridaNoOperator; an empty one is reported
            // as 8194 and skipped.
            if (task.packageName == null || task.packageName.length() <= 0) {
                callback.onProgressChanged(task.priority, 8194);
                continue;
            }
            String filePath = SoftwareUtil.getApkPath(task.name, task.versionCode);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    // task.size is in KiB: a 3,145,728-byte file shifted right by 10 gives 3072,
                    // so it counts as cached only if task.size is 3072.
                    cached = (file.length() >> 10 == task.size);
                }
            }

            StorageInfo.getExternalSpace(externalSize);
            StorageInfo.getInternalSpace(internalSize);

            // Converts KiB back to bytes; the task is rejected with 8195 unless both internal and
            // external storage have that much free, even when cached.
            long space = task.size << 10;
            if (space > internalSize.available || space > externalSize.available) {
                callback.onProgressChanged(task.priority, 8195);
                continue;
            }

            // check if the task is already downloaded
            if (!cached) {
                downloader.setFileName(toFileName(task.name + "." + task.versionCode + ".apk"));
                downloader.setRequestId(task.id);
                // Reset before each fetch so progress deltas for the new file start from zero.
                fileProgress = 0;
                status = downloader.fetch(task.packageName);
            }
            Logger.e("SoftFileRestoreQueueOperator", "startDownload():" + status);
            if (status == 0) {
                if (!cached) {
                    filePath = new String(downloader.getFilePath());
                }
                // A downloaded or cached file counts as success (8193) only if it reads as a ZIP;
                // its path is then stored in iconUrl.
                if (checkZipFile(filePath)) {
                    task.iconUrl = filePath;
                    status = 8193;
                } else {
                    status = 8194;
                }
            } else {
                // -3003 / -5003 are reported as network failures
                status = (status == -3003 || status == -5003) ?
                        8196 :
                        8194;
            }
            callback.onProgressChanged(task.priority, status);
        }
        // Reached only when stopped is set; the early returns above skip this call.
        callback.onStarted();
        Logger.i("SoftFileRestoreQueueOperator", "mIsUserStop is true, break the while loop");

    }

    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    /**
     * Reads each entry's header and one 8192-byte buffer; any exception gives false, and a
     * readable file with no entries gives true.
     */
    public static boolean checkZipFile(String filepath) {
        FileInputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(filepath);
            zis = new ZipInputStream(new BufferedInputStream(is));
            while (zis.getNextEntry() != null) {
                byte[] buffer = new byte[8192];
                /** 逐个读取ZipEntry，校验压缩包是否完整 */
                zis.read(buffer, 0, buffer.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("SoftFileRestoreQueueOperator", "checkZipfile():"
                    + filepath + ", exception:" + e.toString());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e("SoftFileRestoreQueueOperator", "checkZipfile():" + e.toString());
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e("SoftFileRestoreQueueOperator", "checkZipfile():" + e.toString());
                }
            }
        }
    }

    public void cancelTask(int id) {
        // A task carrying only the id is passed to removeTask, and the downloader request tagged
        // with that id through setRequestId is aborted.
        SoftwareRestoreTask item = new SoftwareRestoreTask();
        item.id = id;
        queue.removeTask(item);
        if (downloader != null) {
            downloader.abortRequest(id);
        }

    }

    public void stopDownload() {
        // The loop notices the flag after its current iteration; the queue is emptied and the byte
        // total reset to 0.
        stopped = true;
        queue.clearQueue();
        if (downloader != null) {
            downloader.cancel();
        }
        downloadedBytes = 0;
    }

    private boolean initDownloader(Context context) {
        String extPath = StorageUtil.getExternalStoragePath();
        // Falls back to the app's internal files directory; APKs go under belnonor/apks beneath
        // whichever root is chosen.
        if (extPath == null) {
            extPath = context.getFilesDir().getAbsolutePath();
            if (extPath == null) {
                return false;
            }
        }
        downloader = new HttpDownloader(context);
        String filesDir = extPath + File.separator + "belnonor/apks";
        downloader.setFilesDir(filesDir);
        downloader.setListener(this);
        downloader.setErrorCode(1);
        downloadedBytes = 0;
        return true;
    }

    @Override
    public void onNetworkEvent(Bundle bundle) {
        Logger.i("SoftFileRestoreQueueOperator", "onNetworkEvent");
    }

    @Override
    public void onProgressChanged(Bundle bundle) {
        Logger.i("SoftFileRestoreQueueOperator", "onProgressChanged");
        if (bundle != null) {
            long downloadFileTotleSize = bundle.getLong("key_donwload_file_size");
            long download_progress = bundle.getLong("key_donwload_progress");
            // Example: reports of 300 then 800 bytes add 300 and then 500 to downloadedBytes.
            downloadedBytes += download_progress - fileProgress;
            fileProgress = download_progress;

            int progress = 0;
            if (downloadFileTotleSize != 0) {
                // Integer percent, for example 800 * 100 / 2000 = 40; a zero total leaves it at 0.
                progress = (int) (download_progress * 100 / downloadFileTotleSize);
            }

            // The listener is called only when the whole percent changes.
            if (progress != this.progress) {
                this.progress = progress;
                callback.onFinished(progress);
            }
            Logger.i("SoftFileRestoreQueueOperator", "onProgressChanged " + download_progress
                    + " / " + downloadFileTotleSize + " progress=" + progress);
        }

    }

}
