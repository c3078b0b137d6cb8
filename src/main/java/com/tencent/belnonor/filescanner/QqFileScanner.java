/*
 * Walks three fixed QQ receive and cache directories under external storage on a background
 * thread. Each accepted file goes into one of three shared static lists: documents, audio, or
 * other. A file must match one of the caller's patterns. Document and audio extensions then pick
 * their list, everything else falls into the other list, and every entry gets the same from value.
 * Scans from all instances take turns on a static lock, and clears, adds and removals lock on the
 * class object.
 */
package com.tencent.belnonor.filescanner;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 从QQ 文件目录下查找文档
 */
public class QqFileScanner {

    /**
     * Sums the sizes without the class lock, so a call made during a scan sees a partial count.
     */
    public static int getTotalCount() {
        return documentFiles.size() + audioFiles.size() + otherFiles.size();
    }

    private static final ArrayList<LocalFileInfo> documentFiles = new ArrayList<LocalFileInfo>();

    private static final ArrayList<LocalFileInfo> audioFiles = new ArrayList<LocalFileInfo>();

    private static final ArrayList<LocalFileInfo> otherFiles = new ArrayList<LocalFileInfo>();

    /**
     * Returns the shared list itself, which the next scan clears and refills.
     */
    public static ArrayList<LocalFileInfo> getDocumentFiles() {
        return documentFiles;
    }

    public static ArrayList<LocalFileInfo> getAudioFiles() {
        return audioFiles;
    }

    public static ArrayList<LocalFileInfo> getOtherFiles() {
        return otherFiles;
    }

    public static synchronized void removeAudioFile(LocalFileInfo localFileInfo) {
        audioFiles.remove(localFileInfo);
    }

    public static synchronized void removeOtherFile(LocalFileInfo localFileInfo) {
        otherFiles.remove(localFileInfo);
    }

    public static synchronized void removeDocumentFile(LocalFileInfo localFileInfo) {
        documentFiles.remove(localFileInfo);
    }

    /**
     * Copies documents, then audio, then others into a new list under the class lock, so no clear
     * or add can run during the copy.
     */
    public static synchronized ArrayList<LocalFileInfo> getAllFiles() {
        ArrayList<LocalFileInfo> list = new ArrayList<LocalFileInfo>();
        list.addAll(documentFiles);
        list.addAll(audioFiles);
        list.addAll(otherFiles);
        return list;
    }

    private static final String qqRecvPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    private static final String qqCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mobileqq/cache/share";
    private static final String qqTencentRecvPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";


    /**
     * The constructor assigns the caller's list itself, so later changes to that list affect later
     * scans. A null list means no file is collected.
     */
    private List<String> filterPatterns = new ArrayList<String>();
    private final Executor executor;

    private static final Object scanLock = new Object();

    public QqFileScanner(List<String> filterPatterns) {
        this.executor = Executors.newSingleThreadExecutor();
        this.filterPatterns = filterPatterns;
    }

    public void scan(final ScanCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The static lock keeps a scan from another instance from clearing the lists
                // mid-walk.
                synchronized (scanLock) {
                    synchronized (QqFileScanner.class) {
                        documentFiles.clear();
                        audioFiles.clear();
                        otherFiles.clear();
                    }
                    // scanFile returns at once for a missing directory, so any of the three may be
                    // absent.
                    scanFile(new File(qqRecvPath));
                    scanFile(new File(qqCachePath));
                    scanFile(new File(qqTencentRecvPath));
                }
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    private void scanFile(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        if (file.isDirectory()) { // directory
            // Hidden names and image or video names are skipped, as in the other scanners. No
            // directory below these roots is excluded by its path.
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
            if (files == null) {
                return;
            }
            for (File child : files) {
                scanFile(child);
            }
        } else {
            // Empty files are skipped silently. A name without a dot is not rejected, so an
            // extension-less file reaches otherFiles if a pattern matches it.
            if (file.length() == 0) {
                return;
            }
            String file_name = file.getName();
            String fileName = file_name.toLowerCase();
            boolean matched = false;
            if (filterPatterns != null) {
                // Each pattern must match the whole lowercase name.
                for (String pattern : filterPatterns) {
                    if (Pattern.matches(pattern, fileName)) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                return;
            }

            // Document and audio matches return after adding. "minutes.docx" goes to
            // documentFiles, "voice.mp3" goes to audioFiles, and "data.zip" reaches the fallback
            // below.
            for (String docExt : FileExtensions.officeDocExts) {
                if (fileName.endsWith(docExt)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.from = 3;
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (QqFileScanner.class) {
                        documentFiles.add(item);
                        return;
                    }
                }
            }

            for (String ext : FileExtensions.audioExts) {
                if (fileName.endsWith(ext)) {
                    String path = file.getAbsolutePath();
                    LocalFileInfo item = new LocalFileInfo();
                    item.from = 3;
                    item.path = path;
                    item.name = file_name;
                    item.time = file.lastModified();
                    item.size = file.length();
                    synchronized (QqFileScanner.class) {
                        audioFiles.add(item);
                        return;
                    }
                }
            }
            // Any accepted file with neither a document nor an audio extension lands here.
            String path = file.getAbsolutePath();
            LocalFileInfo item2 = new LocalFileInfo();
            item2.from = 3;
            item2.path = path;
            item2.name = file_name;
            item2.time = file.lastModified();
            item2.size = file.length();
            synchronized (QqFileScanner.class) {
                otherFiles.add(item2);
            }
        }
    }
}
