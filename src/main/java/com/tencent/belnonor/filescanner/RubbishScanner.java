/*
 * Walks the whole external storage tree on a background thread and collects junk candidates into
 * one shared static list. A candidate is a file whose lowercase name ends in .tmp or .log, or any
 * file of zero length. A directory is skipped when it is on a fixed list of chat-app paths, or
 * when its name is hidden or ends in an image or video extension. The list is cleared and refilled
 * on the instance's own worker thread, and the optional callback then runs on that thread.
 */
package com.tencent.belnonor.filescanner;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 垃圾文件扫描
 */
public class RubbishScanner {

    private static final String logTag = "g";

    private static final File externalStorageRoot = Environment.getExternalStorageDirectory();

    private final Executor executor;

    /**
     * Cleared at the start of each scan without a lock; adds take the class lock.
     */
    private static final ArrayList<LocalFileInfo> rubbishFiles = new ArrayList<LocalFileInfo>();

    public static ArrayList<LocalFileInfo> getRubbishFiles() {
        return rubbishFiles;
    }
    
    private static final String qqRecvPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    private static final String qqCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mobileqq/cache/share";
    private static final String weixinWorkCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/WeixinWork/filecache";
    private static final String wechatPath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/MicroMsg";
    private static final String wechatDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "tencent/MicroMsg/Download";
    private static final String wechatMmDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/data/com.tencent.mm/MicroMsg/Download";


    public RubbishScanner() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    private boolean isScannable(File directory) {
        String path = directory.getAbsolutePath();
        // The first path is compared ignoring case and the rest exactly. The QQ path under
        // Android/data/com.tencent.mobileqq/Tencent is not in this list, so that directory is
        // walked.
        if (path.equalsIgnoreCase(qqRecvPath) || path.equals(qqRecvPath) || path.equals(qqCachePath) || path.equals(weixinWorkCachePath) || path.equals(wechatPath) || path.equals(wechatDownloadPath) || path.equals(wechatMmDownloadPath))
            return false;
        return true;
    }

    /**
     * Queues the clear and walk on this instance's executor and returns at once. A non-null
     * callback runs on that thread afterwards.
     */
    public void scan(final ScanCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                rubbishFiles.clear();
                scanFile(externalStorageRoot);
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
            if (!isScannable(file)) {
                return;
            }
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
            String file_name = file.getName();
            String fileName = file_name.toLowerCase();
            // A name without a dot is skipped even when the file is empty.
            if (!file_name.contains(".")) {
                return;
            }
            // "app.LOG" matches through its lowercase copy, "cache.tmp" matches, and an empty
            // "draft.docx" matches on size alone.
            if (fileName.endsWith(".tmp") || fileName.endsWith(".log") || file.length() == 0/* 大小为0 */) {
                String path = file.getAbsolutePath();
                LocalFileInfo item = new LocalFileInfo();
                item.path = path;
                item.name = file_name;
                item.time = file.lastModified();
                item.size = file.length();
                // Only the add and its log line run under the class lock.
                synchronized (RubbishScanner.class) {
                    rubbishFiles.add(item);
                    Log.i(logTag, "sRubbish.add: " + item.name);
                    return;
                }
            }
        }
    }
}
