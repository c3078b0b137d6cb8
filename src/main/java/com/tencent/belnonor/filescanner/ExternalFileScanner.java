/*
 * Walks the whole external storage tree on a background thread and sorts matching files into three
 * shared static lists: documents, audio, and archives. The archive list also receives APK and
 * mind-map files. Each instance has its own single-thread executor, but all instances share one
 * static scan lock, so their scans take turns filling the lists. Directories are skipped when they
 * match the fixed chat-app paths or a caller rule. Each file must pass the include patterns and
 * then the exclude patterns before its extension picks a list.
 */
package com.tencent.belnonor.filescanner;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 遍历外部存储（跳过QQ、微信目录）
 */
public class ExternalFileScanner {

    private static final String logTag = "d";

    private final Executor executor;

    /**
     * Static, so scans from every instance wait for each other instead of interleaving their
     * clears and adds.
     */
    private static final Object scanLock = new Object();

    /**
     * Copied from the constructor argument, so it is never null after construction.
     */
    private List<ScanPathRule> excludedRules;

    private List<String> excludePatterns;

    private List<String> includePatterns;

    private static final File externalStorageRoot = Environment.getExternalStorageDirectory();

    /**
     * Sums the three sizes without taking the class lock, so a call made during a scan gives the
     * count collected so far.
     */
    public static int getTotalCount() {
        return documentFiles.size() + audioFiles.size() + archiveFiles.size();
    }

    private static final ArrayList<LocalFileInfo> documentFiles = new ArrayList<LocalFileInfo>();

    private static final ArrayList<LocalFileInfo> audioFiles = new ArrayList<LocalFileInfo>();

    private static final ArrayList<LocalFileInfo> archiveFiles = new ArrayList<LocalFileInfo>();

    /**
     * Returns the shared list itself, not a copy. A running scan keeps adding to it, and the next
     * scan clears it.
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
    
    /**
     * Absolute paths built from the storage root. isScannable refuses to enter these directories,
     * and the three QQ paths are the ones QqFileScanner walks.
     */
    private static final String qqRecvPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    private static final String qqCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mobileqq/cache/share";
    private static final String qqTencentRecvPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private static final String workWeixinCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/WeixinWork/filecache";
    private static final String wechatPath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/MicroMsg";
    private static final String wechatDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/MicroMsg/Download";
    private static final String wechatMmDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mm/MicroMsg/Download";


    /**
     * Static synchronized, so it takes the same class lock that scan and scanFile hold while
     * clearing and adding.
     */
    public static synchronized void removeAudioFile(LocalFileInfo localFileInfo) {
        audioFiles.remove(localFileInfo);
    }

    public static synchronized void removeArchiveFile(LocalFileInfo localFileInfo) {
        archiveFiles.remove(localFileInfo);
    }

    public static synchronized void removeDocumentFile(LocalFileInfo localFileInfo) {
        documentFiles.remove(localFileInfo);
    }

    /**
     * A null argument leaves the matching list empty. With no include patterns every file fails
     * the include check, so a scan collects nothing.
     */
    public ExternalFileScanner(List<ScanPathRule> excludedRules, List<String> excludePatterns, List<String> includePatterns) {
        this.executor = Executors.newSingleThreadExecutor();
        this.excludedRules = new ArrayList<ScanPathRule>();
        this.excludePatterns = new ArrayList<String>();
        this.includePatterns = new ArrayList<String>();
        if (null != excludedRules) {
            this.excludedRules.clear();
            this.excludedRules.addAll(excludedRules);
        }
        if (null != excludePatterns) {
            this.excludePatterns.clear();
            this.excludePatterns.addAll(excludePatterns);
        }
        if (null != includePatterns) {
            this.includePatterns.clear();
            this.includePatterns.addAll(includePatterns);
        }
    }

    /**
     * Queues the walk on this instance's executor and returns at once. The callback, if non-null,
     * runs on that worker thread after the scan lock is released.
     */
    public void scan(final ScanCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Held across both the clear and the walk, so a scan from another instance cannot
                // clear the lists halfway through this one.
                synchronized (scanLock) {
                    synchronized (ExternalFileScanner.class) {
                        documentFiles.clear();
                        audioFiles.clear();
                        archiveFiles.clear();
                    }
                    scanFile(externalStorageRoot);
                }
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Compares the absolute path with the fixed chat-app paths first; only the first comparison
     * ignores case. It then checks each caller rule, ignoring case. A rule "Download/tmp" with
     * relativeToStorage set becomes root + "/Download/tmp". Only a rule's path and
     * relativeToStorage are read here.
     */
    private boolean isScannable(File directory) {
        String path = directory.getAbsolutePath();
        if (path.equalsIgnoreCase(qqRecvPath) || path.equals(qqRecvPath) || path.equals(qqCachePath) || path.equals(qqTencentRecvPath) || path.equals(workWeixinCachePath) || path.equals(wechatPath) || path.equals(wechatDownloadPath) || path.equals(wechatMmDownloadPath))
            return false;
        if (excludedRules != null) {
            for (ScanPathRule item : excludedRules) {
                String pathInRule = item.relativeToStorage ? Environment.getExternalStorageDirectory().getPath() + "/" + item.path : item.path;
                if (path.equalsIgnoreCase(pathInRule)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void scanFile(File file) {
        // A null or missing file just ends this branch of the recursion.
        if (null == file || !file.exists()) {
            return;
        }
        if (file.isDirectory()) { // directory
            if (!isScannable(file)) {
                return;
            }
            // The filter drops hidden names that start with a dot and any name with an image or
            // video extension. Directories are filtered too, so a folder named like "x.jpg" is
            // never entered.
            File[] files = file.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.startsWith(".")) {
                        return false;
                    }
                    if (FileExtensions.isImage(name) || FileExtensions.isVideo(name)) {
                        return false;
                    }
                    return true;
                }
            });
            // listFiles returns null when the directory cannot be listed, and the whole subtree is
            // then skipped.
            if (files == null) {
                return;
            }
            for (File child : files) {
                scanFile(child);
            }
        } else {
            String file_name = file.getName();
            // Patterns and extensions are tested against this lowercase copy, while the stored
            // name keeps its original case.
            String fileName = file_name.toLowerCase();
            // A name without a dot has no extension and is skipped.
            if (!file_name.contains(".")) {
                return;
            }
            // Empty files are logged and left out here; RubbishScanner is the scanner that
            // collects them.
            if (file.length() == 0) {
                Log.i(logTag, file_name + "文件大小为0,过滤");
                return;
            }
            // Pattern.matches must match the whole lowercase name. So ".*\\.pdf" accepts
            // "Report.PDF" through its copy "report.pdf", but rejects "report.pdf.bak".
            boolean matched = false;
            // 仅处理规定类型
            if (includePatterns != null) {
                for (String pattern : includePatterns) {
                    if (Pattern.matches(pattern, fileName)) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {  
                return;
            }
          
            // 排除特定类型
            if (excludePatterns != null) {
                // Exclusion runs only after inclusion, so a name that matches both lists is
                // dropped.
                for (String pattern : excludePatterns) {
                    if (Pattern.matches(pattern, fileName)) {
                        Log.i(logTag, "过滤："+file_name+"   -----匹配:"+pattern);
                        return;
                    }
                }
            }

            // Document extensions are checked first and return after adding, so a file enters at
            // most one of the document and audio lists. "talk.mp3" matches no document extension
            // and goes on to the audio loop.
            for (String docExt : FileExtensions.officeDocExts) {
                if (fileName.endsWith(docExt)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (ExternalFileScanner.class) {
                        documentFiles.add(item);                       
                        return;
                    }
                }
            }

            for (String ext : FileExtensions.audioExts) {
                if (fileName.endsWith(ext)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (ExternalFileScanner.class) {
                        audioFiles.add(item);                 
                        return;
                    }
                }
            }

            // The archive, APK and mind-map loops do not return after adding, and all three write
            // to archiveFiles. "backup.zip" matches only ".zip" here and is added once.
            for (String ext : FileExtensions.archiveExts) {
                if (fileName.endsWith(ext)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (ExternalFileScanner.class) {
                        archiveFiles.add(item);
                    }
                }
            }
            
            // APK files go to the archive list as well, and checking then continues into the
            // mind-map loop.
            for (String ext : FileExtensions.apkExts) {
                if (fileName.endsWith(ext)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (ExternalFileScanner.class) {
                        archiveFiles.add(item);
                    }
                }
            }
            
            // Mind-map names such as "plan.xmind" also land in archiveFiles. A name matching none
            // of the extension arrays is dropped even though it passed the patterns.
            for (String ext : FileExtensions.mindMapExts) {
                if (fileName.endsWith(ext)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (ExternalFileScanner.class) {
                        archiveFiles.add(item);
                    }
                }
            }
        }
    }
}
