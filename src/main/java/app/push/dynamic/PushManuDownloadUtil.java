/*
 * Downloads a dynamic module file for the push SDK. A posted task writes the download to a
 * timestamp-named temporary file while the calling thread waits on a latch for up to 27 seconds.
 * The two sides share the latch, a success flag and a timeout flag. After the wait, the temporary
 * file is MD5-checked and renamed to the requested name, and the outcome goes to the callback and
 * PushQualityMonitor.
 */
package app.push.dynamic;

import android.content.Context;

import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;

import com.tencent.wscl.wslib.platform.Logger;
import services.DataRefreshEvent;
import network.NetworkChecker;
import service.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushManuDownloadUtil
{
    /**
     * Creates the directory under the app's files directory when missing and returns its path
     * whether or not creation succeeded.
     */
    public static String getDynamicDir(Context context) {
        String dynamicDir = context.getFilesDir().getAbsolutePath() + File.separator + "ep_push_manu_sdk";
        File file = new File(dynamicDir);
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        Logger.i("TMF_PUSH_PushManuDownloadUtil", dynamicDir);
        return dynamicDir;
    }

    /**
     * Blocks the caller until the download finishes or times out. A start event 0 is reported
     * first, and without a network the callback fails at once.
     */
    public static void downloadAndRename(Context context, final String url, final String fileName, final String md5, final String version, final IDynamicDownloader.IDownloadCallback callback) {
        PushQualityMonitor.getInstance().reportDownload(0);
        if (!NetworkChecker.isNetworkAvailable(context)) {
            notifyFail(callback);
            return;
        }
        String parentDir = getDynamicDir(context);
        final File file = new File(parentDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // A timestamp name keeps a partial or unverified download away from the final file name.
        final File tempFile = new File(parentDir, System.currentTimeMillis() + ".dat");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicBoolean atomicBoolean = new AtomicBoolean();
        final AtomicBoolean timedOut = new AtomicBoolean();

        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                Logger.i("TMF_PUSH_PushManuDownloadUtil", "begin download " + url);
                boolean downloadResult = false;
                int downloadCount = 0;
                // Up to 3 attempts, stopping at the first success.
                while (!downloadResult && downloadCount < 3) {
                    downloadResult = HttpUtil.downloadFile(url, tempFile.getAbsolutePath(), 6000, 3000);
                    downloadCount ++;
                    if (!downloadResult)
                        Logger.i("TMF_PUSH_PushManuDownloadUtil", "download retry " + downloadCount);
                }
                // If the waiter has already timed out, it no longer handles the file, so the task
                // deletes it itself.
                if (!downloadResult || timedOut.get()) {
                    tempFile.delete();
                }
                atomicBoolean.set(downloadResult);
                Logger.i("TMF_PUSH_PushManuDownloadUtil", "end download " + url);
                countDownLatch.countDown();
            }
        }, "downloadpushsdk");

        try {
            // 27000 ms equals three attempts at a 6000 ms read timeout plus a 3000 ms connect
            // timeout each.
            boolean waitResult = countDownLatch.await(27000, TimeUnit.MILLISECONDS);
            boolean downloadSucceed = false;

            if (!waitResult) { //等待超时
                // The flag tells the still-running task to delete its temporary file when it
                // finishes.
                timedOut.set(true);
                tempFile.delete();
                if (callback != null) {
                    notifyFail(callback);
                }
            } else {
                if (atomicBoolean.get()) {
                    if (matchesMd5(tempFile, md5)) {
                        downloadSucceed = tempFile.renameTo(file);
                    } else {
                        Logger.e("TMF_PUSH_PushManuDownloadUtil", "md5 mismatch " + fileName);
                        tempFile.delete();
                    }
                }
                if (callback != null) {
                    if (downloadSucceed) {
                        // Success needs the download, a matching MD5 and a successful rename; a
                        // failed rename is reported as a failure.
                        callback.onSuccess(file, md5, fileName, version);
                        PushQualityMonitor.getInstance().reportDownload(1);
                    } else {
                        notifyFail(callback);
                    }
                }
            }
        } catch (Throwable th) {
            PushDynaManuMgr.getInstance().reportException(th);
            notifyFail(callback);
        }
    }

    /**
     * A blank expected hash accepts any file. Otherwise each digest byte becomes two lowercase hex
     * digits, e.g. 0x0a becomes 0a, and the 32 characters are compared case-insensitively with the
     * trimmed expected value. A read error counts as a mismatch.
     */
    private static boolean matchesMd5(File file, String md5) {
        if (md5 == null || md5.trim().length() == 0) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (Throwable th) {
            PushDynaManuMgr.getInstance().reportException(th);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * With a null callback nothing is reported, not even the -1 download event.
     */
    private static void notifyFail(IDynamicDownloader.IDownloadCallback callback) {
        if (callback != null) {
            callback.onFail();
            PushQualityMonitor.getInstance().reportDownload(-1);
        }
    }

}
