/*
 * Walks the WeixinWork filecache folder under external storage and sorts matching files into three
 * static lists: documents, audio and everything else. Each scan clears the lists and walks the
 * tree while holding a static lock, then calls the callback outside it. Every instance makes its
 * own single-thread executor, so scans from different instances can run on different threads at
 * once. The static scanLock keeps one clear-and-walk from interleaving with another. Items are
 * stored with from = 2, so FileScanManager.remove sends them back here.
 */
package com.tencent.belnonor.filescanner;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class WeworkFileScanner {
    /**
     * Built once at class load from the external storage root.
     */
    private static final String weworkCacheDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/filecache";

    /**
     * Static and shared by all instances; adds, clears and the synchronized methods use the class
     * lock, while the getters return the live lists.
     */
    private static final ArrayList<LocalFileInfo> documentFiles = new ArrayList<>();
    private static final ArrayList<LocalFileInfo> audioFiles = new ArrayList<>();
    private static final ArrayList<LocalFileInfo> otherFiles = new ArrayList<>();

    /**
     * Separate from the class lock. It spans a whole clear-and-walk, while the class lock is held
     * only for each clear or add, so methods using the class lock can still run mid-scan.
     */
    private static final Object scanLock = new Object();

    /**
     * Per instance, not static. FileScanManager builds a new scanner for each request, so each
     * request runs on a new thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced by the constructor argument; with null, no file passes the pattern check.
     */
    private List<String> patterns = new ArrayList<String>();

    public WeworkFileScanner(List<String> patterns) {
        this.patterns = patterns;
    }

    /**
     * Counts all three lists under the class lock. Example: 2 + 1 + 4 gives 7.
     */
    public static synchronized int getTotalCount() {
        return documentFiles.size() + audioFiles.size() + otherFiles.size();
    }

    public static ArrayList<LocalFileInfo> getDocumentFiles() {
        return documentFiles;
    }

    public static ArrayList<LocalFileInfo> getAudioFiles() {
        return audioFiles;
    }

    public static ArrayList<LocalFileInfo> getOtherFiles() {
        return otherFiles;
    }

    public static synchronized void removeAudioFile(LocalFileInfo file) {
        audioFiles.remove(file);
    }

    public static synchronized void removeOtherFile(LocalFileInfo file) {
        otherFiles.remove(file);
    }

    public static synchronized void removeDocumentFile(LocalFileInfo file) {
        documentFiles.remove(file);
    }

    /**
     * Returns at once; the callback runs on this instance's executor thread after the walk. An
     * exception during the walk skips the callback, and the synchronized block still releases
     * scanLock.
     */
    public void scan(final ScanCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (scanLock) {
                    synchronized (WeworkFileScanner.class) {
                        documentFiles.clear();
                        audioFiles.clear();
                        otherFiles.clear();
                    }

                    File dir = new File(weworkCacheDir);
                    // A missing cache folder returns at once, and onComplete still runs.
                    scanRecursive(dir);
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public static synchronized ArrayList<LocalFileInfo> getAllFiles() {
        ArrayList<LocalFileInfo> allFiles = new ArrayList<>();
        allFiles.addAll(documentFiles);
        allFiles.addAll(audioFiles);
        allFiles.addAll(otherFiles);

        return allFiles;
    }

    /**
     * The filter applies to folders too: an entry named emojimsg, starting with a dot, or looking
     * like an image or video is skipped with everything under it.
     */
    private void scanRecursive(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (TextUtils.isEmpty(filename)) {
                        return false;
                    }

                    if ("emojimsg".equals(filename)) {
                        return false;
                    }

                    if (filename.startsWith(".")) {
                        return false;
                    }

                    if (FileExtensions.isImage(filename)) {
                        return false;
                    }

                    return !FileExtensions.isVideo(filename);
                }
            });

            if (files == null) {
                return;
            }

            for (File file : files) {
                scanRecursive(file);
            }
        } else {
            String filename = dir.getName();
            String filenameLower = filename.toLowerCase();

            // Skips 32-character names without an extension.
            if (!filename.contains(".") && filename.length() == 32) {
                return;
            }

            // Empty files are dropped before any pattern matching.
            long fileSize = dir.length();
            if (fileSize == 0) {
                return;
            }

            // Full match on the lowercased name, as in WeChatFileScanner. A malformed pattern
            // aborts the scan before onComplete.
            boolean isPatternMatched = false;
            if (this.patterns != null) {
                for (String pattern : this.patterns) {
                    isPatternMatched = Pattern.matches(pattern, filenameLower);
                    if (isPatternMatched) {
                        break;
                    }
                }
            }
            if (!isPatternMatched) {
                return;
            }


            // Office documents are checked first, then audio. A matched file in neither group goes
            // to otherFiles, so every file reaching this point is stored exactly once.
            for (String ext : FileExtensions.officeDocExts) {
                if (filenameLower.endsWith(ext)) {
                    String path = dir.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.from = 2;
                    item.path = path;
                    item.name = filename;
                    item.time = dir.lastModified();
                    item.size = dir.length();

                    synchronized (WeworkFileScanner.class) {
                        documentFiles.add(item);
                    }
                    return;
                }
            }

            for (String ext : FileExtensions.audioExts) {
                if (filenameLower.endsWith(ext)) {
                    String path = dir.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.from = 2;
                    item.path = path;
                    item.name = filename;
                    item.time = dir.lastModified();
                    item.size = dir.length();

                    synchronized (WeworkFileScanner.class) {
                        audioFiles.add(item);
                    }
                    return;
                }
            }

            String path = dir.getAbsolutePath();
            LocalFileInfo item = new LocalFileInfo();
            item.from = 2;
            item.path = path;
            item.name = filename;
            item.time = dir.lastModified();
            item.size = dir.length();

            synchronized (WeworkFileScanner.class) {
                otherFiles.add(item);
            }
        }
    }
}
