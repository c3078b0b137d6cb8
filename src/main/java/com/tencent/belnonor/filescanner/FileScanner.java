/*
 * Walks configured storage paths on a background thread and sorts the files it accepts into three
 * shared static lists: office documents, audio and everything else. Each scan clears the lists and
 * resolves every ScanPathRule against external storage. It skips rule roots that match a fixed set
 * of chat-app receive and cache folders, then either recurses or lists one level per rule.
 * Directory listings drop dot-names, images and videos; each remaining file needs a dot in its
 * name, a non-zero size, a match with at least one include pattern and with no exclude pattern.
 * The static getters copy the lists under the class lock, and the callback fires on the scan
 * thread when a scan ends.
 */
package com.tencent.belnonor.filescanner;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 文件扫描器：扫描所有文件
 */
class FileScanner {

    private static final String TAG;

    // 排除的匹配正则
    private List<String> excludePatterns = new ArrayList<>();
    // 包含的匹配正则
    private List<String> includePatterns = new ArrayList<>();
    // 扫描的目标路径
    private List<ScanPathRule> scanTargets = new ArrayList<>();
    // 文件搜索结果
    private static final ArrayList<LocalFileInfo> primaryFiles;
    /**
     * These lists are static, so every FileScanner instance fills and clears the same three. The
     * getters return copies taken under the class lock.
     */
    private static final ArrayList<LocalFileInfo> secondaryFiles;
    private static final ArrayList<LocalFileInfo> otherFiles;
    // 微信、QQ目录名
    private static final String qqRecvDir;
    private static final String qqShareCacheDir;
    private static final String qqMobileRecvDir;
    private static final String workWeixinCacheDir;
    private static final String wechatDir;
    private static final String wechatDownloadDir;
    private static final String wechatMmDownloadDir;

    /**
     * Each instance has its own single thread. Scans from one instance run one after another, and
     * scans from different instances take turns on the shared lists through SCAN_LOCK.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Held for the whole scan, callback included. The lists themselves are guarded by the class
     * lock, taken briefly for each change, so getters called during a scan see the results so far.
     */
    private static final Object SCAN_LOCK = new Object();

    /**
     * Counts the three lists together under the class lock; during a scan it gives the number
     * added up to that moment.
     */
    public static synchronized int totalCount() {
        return primaryFiles.size() + secondaryFiles.size() + otherFiles.size();
    }

    /**
     * Returns a copy, so callers can iterate while a scan goes on adding entries.
     */
    public static synchronized ArrayList<LocalFileInfo> getPrimaryFiles() {
        return new ArrayList<>(primaryFiles);
    }

    public static synchronized ArrayList<LocalFileInfo> getSecondaryFiles() {
        return new ArrayList<>(secondaryFiles);
    }

    public static synchronized ArrayList<LocalFileInfo> getOtherFiles() {
        return new ArrayList<>(otherFiles);
    }

    /**
     * ArrayList.remove uses LocalFileInfo.equals, so another object with the same path, size and
     * presence of extra removes the first matching entry.
     */
    public static synchronized void removeSecondary(LocalFileInfo fileInfo) {
        secondaryFiles.remove(fileInfo);
    }

    public static synchronized void removeOther(LocalFileInfo fileInfo) {
        otherFiles.remove(fileInfo);
    }

    public static synchronized void removePrimary(LocalFileInfo fileInfo) {
        primaryFiles.remove(fileInfo);
    }

    static {
        // Runs once when the class loads, so the folder constants follow the external storage path
        // as it was at that moment.
        TAG = "a";
        primaryFiles = new ArrayList<>();
        secondaryFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();
        qqRecvDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
        qqShareCacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/cache/share";
        qqMobileRecvDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
        workWeixinCacheDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/filecache";
        wechatDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg";
        wechatDownloadDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download";
        wechatMmDownloadDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
    }

    /**
     * Each list is copied. A null argument leaves that list empty, and with no include patterns
     * classifyFile accepts nothing, because at least one include pattern must match.
     */
    public FileScanner(List<ScanPathRule> target, List<String> excludePatterns, List<String> includePatterns) {
        if (target != null) {
            this.scanTargets.clear();
            this.scanTargets.addAll(target);
        }
        if (excludePatterns != null) {
            this.excludePatterns.clear();
            this.excludePatterns.addAll(excludePatterns);
        }
        if (includePatterns != null) {
            this.includePatterns.clear();
            this.includePatterns.addAll(includePatterns);
        }
    }

    /**
     * Only an exact match of the whole absolute path counts; folders below these paths are not
     * excluded here. The equalsIgnoreCase test already covers the plain equals test for qqRecvDir.
     */
    private boolean isNotExcludedDir(File file) {
        String path = file.getAbsolutePath();
        return !path.equalsIgnoreCase(qqRecvDir) &&
                !path.equals(qqRecvDir) &&
                !path.equals(qqShareCacheDir) &&
                !path.equals(qqMobileRecvDir) &&
                !path.equals(workWeixinCacheDir) &&
                !path.equals(wechatDir) &&
                !path.equals(wechatDownloadDir) &&
                !path.equals(wechatMmDownloadDir);
    }


    /**
     * Returns at once; the work runs on this instance's single thread, and the callback is called
     * on that thread, not the caller's.
     */
    public void scan(ScanCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Lock order is SCAN_LOCK, then the class lock. Clearing first means every scan
                // starts from empty lists, and a getter called right after sees nothing until
                // files are added.
                synchronized (SCAN_LOCK) {
                synchronized (FileScanner.class) {
                    primaryFiles.clear();
                    secondaryFiles.clear();
                    otherFiles.clear();
                }
                if (scanTargets != null) {
                    for (ScanPathRule rule : scanTargets) {
                        Log.i(TAG, "path:" + rule.path);
                        // The exclusion check uses rule.path as written, before it is joined to
                        // the storage root below.
                        if (isNotExcludedDir(new File(rule.path))) {
                            File target;
                            // For storage-relative rules, an empty path means the storage root,
                            // one fixed app-internal path is taken as is, and anything else is
                            // joined to the root; for example, "Download" becomes "<storage
                            // root>/Download".
                            if (rule.relativeToStorage) {
                                if (TextUtils.isEmpty(rule.path)) {
                                    target = new File(Environment.getExternalStorageDirectory().getPath());
                                } else if(rule.path.equals("/data/data/com.tencent.belnonor/files/contactexport")){
                                    target = new File(rule.path);
                                }else {
                                    target = new File(Environment.getExternalStorageDirectory().getPath() + "/" + rule.path);
                                }
                            } else {
                                target = new File(rule.path);
                            }
                            // rule.enabled serves as the recursion flag: true walks the whole
                            // tree, while false takes only the files directly inside the folder.
                            scanDir(target, rule.enabled);
                        }
                    }
                }
                if (callback != null) {
                    callback.onComplete();
                }
                }
            }
        });
    }

    /**
     * 扫描一个路径下的所有文件夹以及文件
     *
     * @param root 根路径
     */
    private void scanDir(final File root, boolean recursive) {
        // A path that does not exist is skipped without notice.
        if (!root.exists())
            return;
        if (root.isDirectory()) {
            // The filter also applies to subfolders, so a folder whose name starts with a dot is
            // never entered.
            File[] files = root.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.startsWith(".")) {

                        return false;
                    }

                    if (FileExtensions.isImage(name)) {
                        return false;
                    }

                    if (FileExtensions.isVideo(name)) {
                        return false;
                    }

                    return true;
                }
            });
            // listFiles gives null when the folder cannot be read, and then nothing under it is
            // scanned.
            if (files == null) {
                return;
            }
            // When recursing, each child goes back through scanDir: files reach classifyFile
            // through the else branch, and folders descend further. Without recursion, subfolders
            // are ignored.
            if (recursive) {
                for (File file : files) {
                    scanDir(file, recursive);
                }
            } else {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        classifyFile(file);
                    }
                }
            }
        } else {
            classifyFile(root);
        }
    }

    private void classifyFile(File file) {

        // The lower-case name is used for every pattern and suffix test, while the record keeps
        // the name in its original case.
        String name = file.getName();
        String lowerName = name.toLowerCase();

        // 没有后缀名，不要
        if (!name.contains(".")) {
            return;
        }

        if (file.length() == 0) {
            Log.i(TAG, name + "文件大小为0,过滤");
            return;
        }

        // 须匹配其中一个包含正则
        boolean shouldFilter = false;
        // Pattern.matches must match the whole name; for example ".*\.pdf" accepts "report.pdf",
        // but "pdf" alone matches only the name "pdf".
        if (includePatterns != null) {
            for (String pattern : includePatterns) {
                shouldFilter = Pattern.matches(pattern, lowerName);
                if (shouldFilter) {
                    break;
                }
            }
        }
        if (!shouldFilter) {
            return;
        }

        // Exclude patterns are tried only after an include pattern has matched; any match drops
        // the file.
        if (excludePatterns != null) {
            for (String pattern : excludePatterns) {
                if (Pattern.matches(pattern, lowerName)) {
                    Log.i(TAG, "过滤：" + lowerName + "   -----匹配:" + pattern);
                    return;
                }
            }
        }
        Log.i(TAG, "新增：" + lowerName);

        // 一级文件
        for (String ext : FileExtensions.officeDocExts) {
            // Office suffixes are tried before audio ones, so a name that ends with an entry from
            // both lists goes to primaryFiles.
            if (lowerName.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo fileInfo = new LocalFileInfo();
                // Every scanned record gets from = 4, as in LocalFileInfo.fromPath; fileType is
                // left at its default here, whereas fromPath sets it.
                fileInfo.from = 4;
                fileInfo.path = path;
                fileInfo.name = name;
                fileInfo.time = file.lastModified();
                fileInfo.size = file.length();
                // The class lock guards only the add, matching what the getters lock on; the
                // return inside it just ends the method.
                synchronized (FileScanner.class) {
                    primaryFiles.add(fileInfo);
                    return;
                }
            }
        }

        // 二级文件
        for (String ext : FileExtensions.audioExts) {
            if (lowerName.endsWith(ext)) {
                String path = file.getAbsolutePath();
                LocalFileInfo fileInfo = new LocalFileInfo();
                fileInfo.from = 4;
                fileInfo.path = path;
                fileInfo.name = name;
                fileInfo.time = file.lastModified();
                fileInfo.size = file.length();
                synchronized (FileScanner.class) {
                    secondaryFiles.add(fileInfo);
                    return;
                }
            }
        }

        // 其它文件

        String path = file.getAbsolutePath();
        // Files that are not office or audio fall through to here.
        LocalFileInfo fileInfo = new LocalFileInfo();
        fileInfo.from = 4;
        fileInfo.path = path;
        fileInfo.name = name;
        fileInfo.time = file.lastModified();
        fileInfo.size = file.length();
        synchronized (FileScanner.class) {
            otherFiles.add(fileInfo);
            return;
        }
    }
}
