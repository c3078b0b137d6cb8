/*
 * Fetches a patch file described by an EnableInfo on a background thread and hands it to Tinker.
 * startDownload, isVersionEnabled and clearThread are synchronized on the class and share one
 * lazily built instance that holds the current thread, the highest enabled version and a running
 * flag; each startDownload interrupts the thread before it. The DownloadThread first reuses a
 * local file whose size and md5 match, otherwise downloads, rescans and installs, retrying inside
 * the thread and then falling back to a stored retry count and PatchReloader.
 */
package app.patch;

import android.text.TextUtils;
import android.util.Log;

import network.NetworkChecker;
import app.AppContext;
import app.patch2.PatchHelper;
import app.stats.StatReporter;
import app.tinker.merge.MergeConfig;
import app.util4.CollectionUtils;
import com.tencent.belnonor.apps.tinker.callback.PatchCodeReporter;
import com.tencent.belnonor.apps.tinker.callback.PatchDownloadHelper;
import com.tencent.belnonor.apps.tinker.callback.PatchErrorReporter;
import com.tencent.belnonor.apps.tinker.galrodor.GalroDorTinkerEnableObsv;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import oicq.wlogin_sdk.tools.d_2;
import prefs.SharedPrefsSettings;

import java.io.File;
import java.io.FileFilter;

public class PatchDownloader {

    private boolean running = false;

    private DownloadThread downloadThread = null;

    private int maxVersion = 0;

    private static volatile PatchDownloader instance = null;

    private PatchDownloader() {
    }

    /**
     * Returns false until startDownload has succeeded once; after that, with maxVersion 5, version
     * 5 gives true and 6 gives false.
     */
    public synchronized static boolean isVersionEnabled(final int version) {
        if (!PatchDownloader.getInstance().running) {
            return false;
        }

        return version <= PatchDownloader.getInstance().maxVersion;
    }

    public synchronized static void startDownload(final GalroDorTinkerEnableObsv.EnableInfo enableInfo) {
        if (enableInfo == null) {
            return;
        }

        int version;
        try {
            // A null or non-numeric version makes parseInt throw, so the call returns before
            // touching the running thread or any shared state.
            version = Integer.parseInt(enableInfo.version);
        } catch (Throwable th) {
            return;
        }

        if (PatchDownloader.getInstance().downloadThread != null) {
            // interrupt only sets a flag; the old thread stops at its next wasInterrupted check or
            // when the download helper throws InterruptedException.
            PatchDownloader.getInstance().downloadThread.interrupt();
        }

        PatchDownloader.getInstance().maxVersion = version;

        // start
        DownloadThread downloadThread = new DownloadThread();
        // Fields are set before start so run sees the full config.
        downloadThread.applyConfig(enableInfo);
        downloadThread.start();

        // Assigned after start, but clearThread needs the same class lock, so a thread that ends
        // at once still waits and then finds itself here and clears it.
        PatchDownloader.getInstance().downloadThread = downloadThread;
        PatchDownloader.getInstance().running = true;
    }

    private synchronized static void clearThread(final DownloadThread downloadThread) {
        // The identity check keeps an older, interrupted thread that finishes late from clearing
        // the reference to its replacement.
        if (PatchDownloader.getInstance().downloadThread == downloadThread) {
            PatchDownloader.getInstance().downloadThread = null;
        }
    }

    private static PatchDownloader getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (PatchDownloader.class) {
                if (instance == null) {
                    instance = new PatchDownloader();
                }
            }
        }
        return instance;
    }

    private static class DownloadThread extends Thread {
        private String url = null;
        private String md5;
        private String directory;
        private String fileName;
        private long fileSize;
        private int netType;
        private String downloadTag = "";
        /**
         * Two in-thread retries allow up to three download attempts, each a recursive
         * downloadPatch call on this same thread.
         */
        private int retryCount = 2;


        public DownloadThread() {
            setName("TinkerDownloadThread");
        }

        @Override
        public void run() {
            try {
                downloadPatch();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when downloadPatch throws, so the shared reference never keeps
                // pointing at a dead thread.
                PatchDownloader.clearThread(DownloadThread.this);
            }

        }

        /**
         * extra serves as both the expected md5 and the first file name, expireTime as the
         * expected byte length and retryCount as the network mode; the directory is always
         * PatchHelper.PATCH_DIRECTORY.
         */
        private void applyConfig(final GalroDorTinkerEnableObsv.EnableInfo enableInfo) {
            if (enableInfo == null) {
                return;
            }

            url = enableInfo.url;
            md5 = enableInfo.extra;
            directory = PatchHelper.PATCH_DIRECTORY;
            fileName = enableInfo.extra;
            fileSize = enableInfo.expireTime;
            netType = enableInfo.retryCount;
        }

        private void retryDownload() {
            if (retryCount > 0) {
                retryCount--;
                Log.i("TinkerPatchDownloader", "Retry Begin");
                downloadPatch();
            } else {
                // Once in-thread retries run out, the persisted count decides: with 1, the
                // need-retry flag is set, PatchReloader waits for an event with netType, and the
                // count drops to 0; the next exhaustion reports code 201 and flushes errors.
                int needRetry = SharedPrefsSettings.getInstance().getInt("TINKER_NEED_RETRY_COUNT", 0);
                if (needRetry > 0) {
                    SharedPrefsSettings.getInstance().putBoolean("TINKER_NEED_RETRY", true);
                    PatchReloader.getInstance().register(netType);
                    SharedPrefsSettings.getInstance().putInt("TINKER_NEED_RETRY_COUNT", needRetry - 1);
                } else {
                    PatchCodeReporter.reportCode(201);
                    PatchErrorReporter.flushErrors();
                }
            }
        }

        private boolean canDownloadNow() {
            // netType 1 skips the network check, so a download is attempted even when
            // NetworkChecker reports no network.
            if (netType == 1) {
                return true;
            }
            return NetworkChecker.isNetworkAvailable(AppContext.context);
        }

        private void downloadPatch() {
            if (wasInterrupted()) {
                Log.i("TinkerPatchDownloader", "downloadImple1: ");
                return;
            }

            // check, ensure not empty
            if (!hasRequiredFields()) {
                Log.i("TinkerPatchDownloader", "downloadImple2: ");
                return;
            }

            // check, if local has
            if (tryPatch()) {
                Log.i("TinkerPatchDownloader", "has merged: ");
                return;
            }

            if (wasInterrupted()) {
                Log.i("TinkerPatchDownloader", "downloadImple4: ");
                return;
            }

            // check, network available
            PatchDownloadHelper.PatchDownloadResult downloadResult = null;
            if (canDownloadNow()) {
                // An existing name gets a counter suffix: if dir/abc exists the path becomes
                // dir/abc(0), then abc(1); fileName keeps the new name, and a later retry strips
                // the suffix before picking again.
                String filePath = FileUtils.getUniqueFilePath(directory + File.separator + fileName);
                fileName = FileUtils.getFileName(filePath);
                // The tag includes the current time so each attempt's download gets its own tag.
                downloadTag = "DownloadTinker" + System.currentTimeMillis();
                try {
                    Log.i("TinkerPatchDownloader", "downloadImple:Download Begin");
                    downloadResult = PatchDownloadHelper.checkAndDownload(url, directory, fileName, true, downloadTag);
                    if (downloadResult != null && downloadResult.code == 0) {
                        Log.i("TinkerPatchDownloader", "downloadImple Download success:");
                        StatReporter.report(11);
                    } else if (downloadResult != null) {
                        Log.i("TinkerPatchDownloader", "downloadImple Download fail:" + downloadResult.code);
                    }
                } catch (InterruptedException e) {
                    Log.i("TinkerPatchDownloader", "downloadImple5: ");
                    return;
                }
            }

            if (wasInterrupted()) {
                return;
            }

            // if download succeed(just finished now), try patch
            if (downloadResult != null && downloadResult.code == 0 && tryPatch()) {
                SharedPrefsSettings.getInstance().putInt("TINKER_NEED_RETRY_COUNT", 0);
                SharedPrefsSettings.getInstance().putBoolean("TINKER_NEED_RETRY", false);
                new PatchConfig().clearConfig();
                Log.i("TinkerPatchDownloader", "tryPatch success: ");
                if (wasInterrupted()) {
                    Log.i("TinkerPatchDownloader", "downloadImple6: ");
                    return;
                }
            } else if (wasInterrupted()) {
                Log.i("TinkerPatchDownloader", "downloadImple7: ");
                return;
            } else {
                // Reached when the network was unavailable, the download failed, or no downloaded
                // file matched, and the thread was not interrupted.
                retryDownload();
            }
        }

        private boolean wasInterrupted() {
            return Thread.currentThread().isInterrupted();
        }

        private boolean tryPatch() {
            Log.i("TinkerPatchDownloader", "tryPatch:start");
            File readyFile = findReadyFile();
            if (readyFile != null) {
                Log.i("TinkerPatchDownloader", "tryPatch:Download Ok");
                Log.i("TinkerPatchDownloader", "tryPatch:Merge Begin");

                // The stored config is cleared before the file is handed over, and true means the
                // file was handed to MergeConfig and TinkerInstaller, not that the merge
                // succeeded.
                new PatchConfig().clearConfig();
                MergeConfig.setMergeFile(readyFile.getAbsolutePath());
                TinkerInstaller.onReceiveUpgradePatch(AppContext.context, readyFile.getAbsolutePath());

                return true;
            } else {
                return false;
            }
        }

        private File findReadyFile() {
            // check, has file existed
            File[] patches = new File(directory).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only files whose length equals fileSize exactly are candidates; listFiles
                    // gives no set order, so among several matches the first one that also matches
                    // md5 wins.
                    if (pathname.isFile() && pathname.length() == fileSize) {
                        Log.i("TinkerPatchDownloader", "getReadyFile error1: ");
                        return true;
                    }
                    Log.i("TinkerPatchDownloader", "getReadyFile error2: ");
                    return false;
                }
            });

            if (CollectionUtils.isArrayEmpty(patches)) {
                Log.i("TinkerPatchDownloader", "getReadyFile error3: ");
                return null;
            } else {
                for (File item : patches) {
                    if (!item.exists()) {
                        Log.i("TinkerPatchDownloader", "getReadyFile error4: ");
                        continue;
                    }
                    String md5 = d_2.a(item);
                    // An empty result from d_2.a never matches; the comparison with the stored md5
                    // ignores case.
                    if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(this.md5)) {
                        return item;
                    }
                }
                return null;
            }
        }

        private boolean hasRequiredFields() {
            // fileSize and netType are not checked here, so with fileSize 0 only empty files can
            // match.
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(fileName);
        }
    }
}
