/*
 * Collects files from two download folders and from per-user subfolders under MicroMsg, sorting
 * them by extension into four static lists. scan clears the lists, then reads both download
 * folders one level deep, keeping only names that match a caller pattern. Next it walks favorite,
 * record and voice2 under each 32-character entry of MicroMsg without any pattern check, and
 * finally calls the callback. Adds, clears and the synchronized static methods share the class
 * lock, while the plain getters hand out the live lists without locking. Each stored item gets
 * from = 1, which FileScanManager.remove uses to route deletions back here.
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

/**
 * Scans WeChat storage into static lists shared by all instances. Every scan clears them first, so
 * the lists describe only the latest scan; scans share one single-thread executor, so they run one
 * after another.
 */
public class WeChatFileScanner {
    /**
     * Paths are built once, when the class loads, from the external storage root at that moment.
     */
    private static final String microMsgDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg";
    private static final String microMsgDownloadDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download";
    private static final String androidDataDownloadDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download";

    /**
     * Adds and clears take the class lock; the getters below return these list objects themselves.
     */
    private static final ArrayList<LocalFileInfo> documentFiles = new ArrayList<>();
    private static final ArrayList<LocalFileInfo> audioFiles = new ArrayList<>();
    private static final ArrayList<LocalFileInfo> archiveFiles = new ArrayList<>();
    /**
     * Holds only names ending in an amrExts entry. getTotalCount, getFilesOlderThan and
     * getAllFiles all leave this list out.
     */
    private static final ArrayList<LocalFileInfo> otherFiles = new ArrayList<>();

    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced by the constructor argument, which may be null; with null, no file in the download
     * folders passes classifyByPattern.
     */
    private List<String> patterns = new ArrayList<String>();

    public WeChatFileScanner(List<String> patterns) {
        this.patterns = patterns;
    }

    /**
     * Not synchronized, so during a scan it can see sizes taken between a clear and later adds.
     * Example: 4 documents, 2 audio and 3 archives give 9, whatever otherFiles holds.
     */
    public static int getTotalCount() {
        return documentFiles.size() +
                audioFiles.size() +
                archiveFiles.size();
    }

    /**
     * Static synchronized, so it holds the same class lock each add and clear takes. The lists
     * cannot change while it copies, though a running scan may have filled them only in part.
     * Result order is documents, then audio, then archives.
     */
    public static synchronized ArrayList<LocalFileInfo> getFilesOlderThan(int days) {
        ArrayList<LocalFileInfo> targetFiles = new ArrayList<>();

        for (LocalFileInfo f : documentFiles) {
            if (isOlderThan(f.time, days)) {
                targetFiles.add(f);
            }
        }
        for (LocalFileInfo f : audioFiles) {
            if (isOlderThan(f.time, days)) {
                targetFiles.add(f);
            }
        }
        for (LocalFileInfo f : archiveFiles) {
            if (isOlderThan(f.time, days)) {
                targetFiles.add(f);
            }
        }

        return targetFiles;
    }

    /**
     * Same lock and order as getFilesOlderThan, without the age filter; the result is a new list.
     */
    public static synchronized ArrayList<LocalFileInfo> getAllFiles() {
        ArrayList<LocalFileInfo> allFiles = new ArrayList<>();
        allFiles.addAll(documentFiles);
        allFiles.addAll(audioFiles);
        allFiles.addAll(archiveFiles);

        return allFiles;
    }

    /**
     * True when the modified time lies strictly more than the given number of whole days before
     * now. days*24*60*60 is computed in int before the long multiply, so the cutoff is exact only
     * for days up to 24855. Example: days 7 gives 604800000 ms, and a file modified exactly that
     * long ago is not older.
     */
    public static boolean isOlderThan(long fileTime, int days) {
        return System.currentTimeMillis() - fileTime > days * 24 * 60 * 60 * 1000L;
    }

    /**
     * Returns the live list without locking; callers see later scans clear and refill it.
     */
    public static ArrayList<LocalFileInfo> getDocumentFiles() {
        return documentFiles;
    }

    public static ArrayList<LocalFileInfo> getAudioFiles() {
        return audioFiles;
    }

    public static ArrayList<LocalFileInfo> getArchiveFiles() {
        return archiveFiles;
    }

    public static ArrayList<LocalFileInfo> getOtherFiles() {
        return otherFiles;
    }

    /**
     * Removal takes the class lock, so it cannot interleave with a scan's add; an item that is not
     * in the list is ignored.
     */
    public static synchronized void removeAudioFile(LocalFileInfo file) {
        audioFiles.remove(file);
    }

    public static synchronized void removeArchiveFile(LocalFileInfo file) {
        archiveFiles.remove(file);
    }

    public static synchronized void removeDocumentFile(LocalFileInfo file) {
        documentFiles.remove(file);
    }

    /**
     * Returns at once; the work runs on the shared executor thread, and the callback is called
     * from there. Any exception thrown during the walk ends the run before the callback.
     */
    public void scan(final ScanCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes the lists describe only this run. Readers between this
                // point and the callback see a partly filled set.
                synchronized (WeChatFileScanner.class) {
                    documentFiles.clear();
                    audioFiles.clear();
                    archiveFiles.clear();
                    otherFiles.clear();
                }

                // Both download folders are read one level deep and filtered by the caller's
                // patterns; a missing folder is skipped.
                File downloadDir = new File(microMsgDownloadDir);
                File androidDataDownloadDir1 = new File(androidDataDownloadDir);

                if (downloadDir.exists() && downloadDir.isDirectory()) {
                    scanDir(downloadDir);
                }

                if (androidDataDownloadDir1.exists() && androidDataDownloadDir1.isDirectory()) {
                    scanDir(androidDataDownloadDir1);
                }

                // User folders are walked in full and classified by extension only; the patterns
                // are not applied to them.
                scanUserSubdir("/favorite");
                scanUserSubdir("/record");
                scanUserSubdir("/voice2");

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * getUserDirs is re-read on each call, so MicroMsg is listed once per subfolder name. Null
     * means MicroMsg is missing or could not be listed, and nothing is scanned.
     */
    private void scanUserSubdir(String subdir) {
        String[] userDirs = getUserDirs();
        if (userDirs == null) {
            return;
        }

        for (String userDir : userDirs) {
            // getUserDirs returns any 32-character entry, so this exists-and-isDirectory test is
            // what rules out plain files and missing subfolders.
            File target = new File(microMsgDir + "/" + userDir + subdir);
            if (target.exists() && target.isDirectory()) {
                scanRecursive(target);
            }
        }
    }

    /**
     * Depth-first walk. The filter applies to folder names as well as files, so a folder whose
     * name starts with a dot or looks like an image or video is skipped with all its contents.
     */
    private void scanRecursive(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.startsWith(".")) {
                        return false;
                    }

                    if (FileExtensions.isImage(filename)) {
                        return false;
                    }

                    return !FileExtensions.isVideo(filename);
                }
            });

            // listFiles gives null on an I/O error or when the path is no longer a directory; that
            // branch is then dropped silently.
            if (files == null) {
                return;
            }

            for (File file : files) {
                scanRecursive(file);
            }
        } else {
            classifyFile(dir);
        }
    }

    /**
     * Unlike scanRecursive, names starting with a dot are not filtered here.
     */
    private void scanDir(File dir) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Skips 16-character entries starting with "da_".
                if (filename.length() == 16 && filename.startsWith("da_")) {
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
            // Only plain files are classified; subfolders of a download folder are not entered.
            if (!file.isDirectory()) {
                classifyByPattern(file);
            }
        }
    }

    /**
     * A file is kept only if its lowercased name fully matches one of the patterns, since
     * Pattern.matches anchors both ends; patterns with capitals never match. A malformed pattern
     * throws PatternSyntaxException out of the scan, and onComplete is then never called.
     */
    private void classifyByPattern(File file) {
        String filename = file.getName();
        String filenameLower = filename.toLowerCase();
        // Stops at the first matching pattern; with a null or empty list the flag stays false and
        // the file is dropped.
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


        // Extension groups are tried in a fixed order: office documents, audio, amr, archives,
        // apk, mind maps. The first hit wins, so a suffix listed in two groups goes to the earlier
        // one; for example, a name in both audioExts and amrExts lands in audioFiles.
        for (String ext : FileExtensions.officeDocExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    documentFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.audioExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    audioFiles.add(item);
                }
                return;
            }
        }

        // These are the only matches stored in otherFiles.
        for (String ext : FileExtensions.amrExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    otherFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.archiveExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }

        // apk and mind-map matches share archiveFiles with archives.
        for (String ext : FileExtensions.apkExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.mindMapExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }

        // A name that matched a pattern but no extension group is still kept, in archiveFiles;
        // classifyFile drops such files instead.
        String path = file.getAbsolutePath();
        LocalFileInfo item = new LocalFileInfo();
        item.from = 1;
        item.path = path;
        item.name = filename;
        item.time = file.lastModified();
        item.size = file.length();

        synchronized (WeChatFileScanner.class) {
            archiveFiles.add(item);
        }
    }

    /**
     * Same extension order and target lists as classifyByPattern, but with no pattern check and no
     * fallback: a file whose extension is in none of the groups is not stored.
     */
    private void classifyFile(File file) {
        String filename = file.getName();
        String filenameLower = filename.toLowerCase();

        for (String ext : FileExtensions.officeDocExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    documentFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.audioExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    audioFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.amrExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    otherFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.archiveExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.apkExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }

        for (String ext : FileExtensions.mindMapExts) {
            if (filenameLower.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.from = 1;
                item.path = path;
                item.name = filename;
                item.time = file.lastModified();
                item.size = file.length();

                synchronized (WeChatFileScanner.class) {
                    archiveFiles.add(item);
                }
                return;
            }
        }
    }

    /**
     * Returns bare names, not paths. Null when MicroMsg is missing, is not a folder, or cannot be
     * listed; entries are not checked to be folders.
     */
    public static String[] getUserDirs() {
        File dir = new File(microMsgDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }

        // Only entries whose names are exactly 32 characters long.
        return dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (TextUtils.isEmpty(filename)) {
                    return false;
                }
                return filename.length() == 32;
            }
        });
    }
}
