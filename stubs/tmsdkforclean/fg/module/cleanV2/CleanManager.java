// Stands in for tmsdkforclean.fg.module.cleanV2.CleanManager of the phone-cleaning SDK (no registry
// serves it; its rule server cannot be had). The scan is local and real: on a worker thread it
// walks the phone's shared storage, leaving out the whitelisted folders, and finds as rubbish what
// the app's own RubbishScanner (com.tencent.belnonor.filescanner) takes for it (temporary and log
// files, empty files) and empty folders, both as system rubbish (type 0), the cache folders of the
// apps under Android/data (type 1), and installer packages (*.apk, type 4). All of it is suggested
// for cleaning except the installer of an app that is not installed, or only in an older version.
// cleanRubbish deletes what the last scan suggested. updateRule asks the rule server, which cannot
// be had, so the update ends with an error.
package tmsdkforclean.fg.module.cleanV2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.filescanner.RubbishScanner;
import com.tencent.belnonor.filescanner.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.AppContext;

public class CleanManager {

    /** Rubbish types of RubbishEntity. */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_CACHE = 1;
    private static final int TYPE_APK = 4;

    /** updateEnd's result when the rule server cannot be reached. */
    private static final int ERROR_NETWORK = -1;

    private final Object lock = new Object();
    private Thread scanThread;
    private Thread cleanThread;
    private volatile boolean scanCanceled;
    private volatile boolean cleanCanceled;
    /** What the last finished scan found, and the holder it reported it in. */
    private List<RubbishEntity> lastEntities = new ArrayList<>();
    private RubbishHolder lastHolder;

    /**
     * Starts a scan of the shared storage, whitelistPaths (relative to its root, with or without a
     * leading slash) left out; false while a scan or clean runs.
     */
    public boolean easyScan(final IScanTaskCallBack callback, Set<String> whitelistPaths) {
        final File root = Environment.getExternalStorageDirectory();
        final List<String> whitelist = new ArrayList<>();
        if (whitelistPaths != null) {
            for (String path : whitelistPaths) {
                String relative = path.startsWith("/") ? path.substring(1) : path;
                whitelist.add(new File(root, relative).getAbsolutePath().toLowerCase(Locale.ROOT));
            }
        }
        synchronized (lock) {
            if (scanThread != null || cleanThread != null) {
                return false;
            }
            scanCanceled = false;
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    scan(root, whitelist, callback);
                }
            }, "CleanManager-scan");
            scanThread.start();
        }
        return true;
    }

    /**
     * Cancels the running scan, which then ends in onScanCanceled; false when none runs.
     */
    public boolean cancelScan(int scanType) {
        synchronized (lock) {
            if (scanThread == null) {
                return false;
            }
            scanCanceled = true;
            return true;
        }
    }

    /**
     * Deletes the rubbish suggested by the scan that reported holder; false when holder is not
     * that of the last finished scan, or a scan or clean runs.
     */
    public boolean cleanRubbish(RubbishHolder holder, final ICleanTaskCallBack callback) {
        synchronized (lock) {
            if (holder == null || holder != lastHolder || scanThread != null || cleanThread != null) {
                return false;
            }
            final List<RubbishEntity> entities = lastEntities;
            cleanCanceled = false;
            cleanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    clean(entities, callback);
                }
            }, "CleanManager-clean");
            cleanThread.start();
        }
        return true;
    }

    /**
     * Cancels the running clean, which then ends in onCleanCanceled; false when none runs.
     */
    public boolean cancelClean() {
        synchronized (lock) {
            if (cleanThread == null) {
                return false;
            }
            cleanCanceled = true;
            return true;
        }
    }

    /**
     * Asks the rule server for new cleaning rules. It cannot be had: callback hears the error.
     */
    public boolean updateRule(IUpdateCallBack callback, long timeout) {
        if (callback != null) {
            callback.updateEnd(ERROR_NETWORK);
        }
        return true;
    }

    private void scan(File root, List<String> whitelist, IScanTaskCallBack callback) {
        callback.onScanStarted();
        List<RubbishEntity> found = new ArrayList<>();
        List<String> emptyDirs = new ArrayList<>();
        walk(root, root, whitelist, found, emptyDirs, callback);
        if (!emptyDirs.isEmpty() && !scanCanceled) {
            report(new RubbishEntity(TYPE_SYSTEM, 0, true, emptyDirs), found, callback);
        }
        if (!scanCanceled) {
            RubbishEntity temporary = scanWithRubbishScanner(whitelist);
            if (temporary != null) {
                report(temporary, found, callback);
            }
        }
        long all = 0;
        long suggested = 0;
        for (RubbishEntity entity : found) {
            all += entity.getSize();
            if (entity.isSuggest()) {
                suggested += entity.getSize();
            }
        }
        RubbishHolder holder = new RubbishHolder(all, suggested);
        boolean canceled;
        synchronized (lock) {
            canceled = scanCanceled;
            if (!canceled) {
                lastEntities = found;
                lastHolder = holder;
            }
            scanThread = null;
        }
        if (canceled) {
            callback.onScanCanceled(holder);
        } else {
            callback.onScanFinished(holder);
        }
    }

    private void report(RubbishEntity entity, List<RubbishEntity> found, IScanTaskCallBack callback) {
        found.add(entity);
        callback.onRubbishFound(entity);
    }

    /**
     * Walks dir: app caches under Android/data, installer packages and empty folders. True when
     * dir holds nothing (then the caller counts it as an empty folder).
     */
    private boolean walk(File root, File dir, List<String> whitelist, List<RubbishEntity> found,
                         List<String> emptyDirs, IScanTaskCallBack callback) {
        if (scanCanceled || isWhitelisted(dir, whitelist)) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return false;
        }
        if (children.length == 0) {
            return true;
        }
        callback.onDirectoryChange(dir.getAbsolutePath(), children.length);
        boolean appData = dir.getAbsolutePath().equalsIgnoreCase(new File(root, "Android/data").getAbsolutePath());
        for (File child : children) {
            if (scanCanceled) {
                return false;
            }
            if (child.isDirectory()) {
                File cache = new File(child, "cache");
                if (appData && cache.isDirectory() && !isWhitelisted(child, whitelist)) {
                    reportCache(cache, found, callback);
                }
                if (walk(root, child, whitelist, found, emptyDirs, callback)) {
                    emptyDirs.add(child.getAbsolutePath());
                }
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(".apk")) {
                List<String> keys = new ArrayList<>();
                keys.add(child.getAbsolutePath());
                report(new RubbishEntity(TYPE_APK, child.length(), isInstalled(child), keys), found, callback);
            }
        }
        return false;
    }

    /**
     * The files of an app's cache folder, as one cache entity; nothing when it holds none.
     */
    private void reportCache(File cache, List<RubbishEntity> found, IScanTaskCallBack callback) {
        List<String> files = new ArrayList<>();
        long size = collectFiles(cache, files);
        if (!files.isEmpty()) {
            report(new RubbishEntity(TYPE_CACHE, size, true, files), found, callback);
        }
    }

    private long collectFiles(File dir, List<String> files) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                size += collectFiles(child, files);
            } else {
                files.add(child.getAbsolutePath());
                size += child.length();
            }
        }
        return size;
    }

    /**
     * What the app's RubbishScanner finds (it walks the whole storage on its own thread), outside
     * the whitelist, as one entity; null when it finds nothing.
     */
    private RubbishEntity scanWithRubbishScanner(List<String> whitelist) {
        final CountDownLatch done = new CountDownLatch(1);
        new RubbishScanner().scan(new ScanCallback() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        long size = 0;
        synchronized (RubbishScanner.class) {
            for (LocalFileInfo file : RubbishScanner.getRubbishFiles()) {
                if (!isWhitelisted(new File(file.path), whitelist)) {
                    paths.add(file.path);
                    size += file.size;
                }
            }
        }
        return paths.isEmpty() ? null : new RubbishEntity(TYPE_SYSTEM, size, true, paths);
    }

    private static boolean isWhitelisted(File file, List<String> whitelist) {
        String path = file.getAbsolutePath().toLowerCase(Locale.ROOT);
        for (String white : whitelist) {
            if (path.equals(white) || path.startsWith(white + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the package in apk is installed in the same or a newer version, or apk cannot be
     * read as a package.
     */
    private static boolean isInstalled(File apk) {
        PackageManager pm = AppContext.context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (archive == null) {
            return true;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            return installed.getLongVersionCode() >= archive.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void clean(List<RubbishEntity> entities, ICleanTaskCallBack callback) {
        callback.onCleanStarted();
        int total = 0;
        for (RubbishEntity entity : entities) {
            if (entity.isSuggest()) {
                total += entity.getRubbishKey().size();
            }
        }
        int done = 0;
        for (RubbishEntity entity : entities) {
            if (!entity.isSuggest()) {
                continue;
            }
            for (String path : entity.getRubbishKey()) {
                if (cleanCanceled) {
                    finishClean(false, callback);
                    return;
                }
                new File(path).delete();
                done++;
                callback.onCleanProcessChange(done * 100 / total, path);
            }
        }
        finishClean(true, callback);
    }

    private void finishClean(boolean finished, ICleanTaskCallBack callback) {
        synchronized (lock) {
            cleanThread = null;
            if (finished) {
                lastEntities = new ArrayList<>();
                lastHolder = null;
            }
        }
        if (finished) {
            callback.onCleanFinished();
        } else {
            callback.onCleanCanceled();
        }
    }
}
