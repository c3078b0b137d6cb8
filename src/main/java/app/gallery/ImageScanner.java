/*
 * Keeps one process-wide list of local image paths, built on a dedicated HandlerThread from a
 * MediaStore query. The first getInstance call creates the singleton and starts a scan. startScan
 * posts message 1, and the worker thread then runs scanImages. That method queries rows, narrows
 * them through FileSelector.select, keeps the files that still exist and publishes the list under
 * lock. Readers call getImagePaths for a copy, or register a ScanCallback that the worker thread
 * calls after each scan. init must run before anything calls getInstance, because a scan without
 * appContext finds nothing.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import app.select.FileSelector;

public class ImageScanner {

    /**
     * Application context used for MediaStore queries; init sets it only while it is still null.
     */
    public static Context appContext;

    /**
     * Passed to FileSelector.select as its second argument on every scan.
     */
    public static int maxCount = 15;

    /**
     * True from a successful startScan until onScanMessage finishes, so overlapping requests are
     * dropped rather than queued.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);

    private volatile static ImageScanner instance;

    /**
     * Becomes true once the first scan has published its list, and no code sets it back to false.
     */
    private boolean scanned = false;

    private ArrayList<String> imagePaths;

    private int imageCount;

    private ScanCallback callback = null;

    /**
     * Selection arguments for the three MIME_TYPE placeholders in queryImages, bound in order.
     */
    public static final String[] mimeTypes = new String[]{"image/jpeg", "image/jpg", "image/png"};

    /**
     * Guards imagePaths between the worker thread that replaces it and the callers that copy it.
     */
    private Object lock = new Object();

    /**
     * Held while the worker thread delivers a callback; clearCallback only tries to take it.
     */
    private ReentrantLock callbackLock = new ReentrantLock();

    public interface ScanCallback {

        void onScanned(ArrayList<String> imagePaths);
    }

    private Handler handler;

    private HandlerThread workerThread;

    private static String threadName = "gallery_thread";

    private ImageScanner() {
        workerThread = new HandlerThread(threadName);
        workerThread.start();
        // Messages are handled on the worker looper, so scans run on that thread and not on the
        // caller's.
        handler = new Handler(workerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                onScanMessage(msg);
                return false;
            }
        });
        // The first scan is requested as soon as the singleton exists.
        startScan();
    }

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        getInstance();
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static ImageScanner getInstance() {
        if (instance == null) {
            synchronized (ImageScanner.class) {
                if (instance == null) {
                    instance = new ImageScanner();
                }
            }
        }
        return instance;
    }

    public void startScan() {
        // Only the caller that flips false to true goes on; while a scan is pending or running,
        // this returns at once.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread(threadName);
            workerThread.start();
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public boolean isScanned() {
        return scanned;
    }

    /**
     * Returns a fresh list, which is empty when no scan has finished or the last scan found
     * nothing, so callers may change it freely.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> imagePaths = new ArrayList<String>();
        synchronized (lock) {
            if (MediaUtils.isEmpty(this.imagePaths)) {
                return imagePaths;
            }
            imagePaths.addAll(this.imagePaths);
        }
        return imagePaths;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * If the worker thread is delivering a callback at that moment, tryLock fails and the callback
     * is left in place.
     */
    public void clearCallback() {
        if (callbackLock.tryLock()) {
            try {
                this.callback = null;
            } finally {
                callbackLock.unlock();
            }
        }
    }

    private void onScanMessage(Message msg) {
        if (msg.what == 1) {
            try {
                this.scanImages();
            } finally {
                // Cleared in finally so that a failing scan still lets startScan run again.
                scanning.set(false);
            }
        }
    }

    private void scanImages() {
        ArrayList<ImageInfo> images = this.queryImages();
        // Counts every usable MediaStore row before FileSelector and the existence check, so it
        // can be larger than the size of imagePaths.
        imageCount = images.size();
        //过滤媒体文件
        ArrayList<ImageInfo> filterImages = FileSelector.select(images, maxCount);
        ArrayList<String> imagePaths = new ArrayList<String>();
        if (!MediaUtils.isEmpty(filterImages)) {
            for (ImageInfo image : filterImages) {
                File imgFile = new File(image.path);
                // Skips entries whose file has disappeared since the query.
                if (!imgFile.exists()) {
                    continue;
                }
                imagePaths.add(image.path);
            }
        }
        synchronized (lock) {
            // The list is swapped as a whole, so readers see either the old result or the new one.
            this.imagePaths = imagePaths;
        }
        this.scanned = true;

        // If clearCallback holds the lock right now, this scan's callback is skipped rather than
        // waited for.
        if (callbackLock.tryLock()) {
            try {
                if (callback != null) {
                    // The callback gets its own copy and runs on the worker thread.
                    callback.onScanned(getImagePaths());
                }
            } finally {
                callbackLock.unlock();
            }
        }

    }

    /**
     * Returns an empty list when there is no context, resolver or cursor; an exception partway
     * through the loop keeps the rows added so far.
     */
    private ArrayList<ImageInfo> queryImages() {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        if (appContext == null) {
            return images;
        }
        ContentResolver cr = appContext.getContentResolver();
        if (cr == null) {
            return images;
        }
        //不筛图片路径
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                    mimeTypes, null);
            if (cursor == null) {
                return images;
            }
            final int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            final int widthIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            final int heightIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            final int modifyIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            final int takenIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            while (cursor.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.path = cursor.getString(dataIdx);
                File file = new File(info.path);
                info.size = file.length();
                // Stored dimensions are read only when the WIDTH column index is above zero, and
                // the HEIGHT index is then read alongside it.
                if (widthIdx > 0) {
                    info.width = cursor.getInt(widthIdx);
                    info.height = cursor.getInt(heightIdx);
                }
                if (info.width == 0 || info.height == 0) {
                    // inJustDecodeBounds reads only the header into outWidth and outHeight,
                    // without allocating pixels. When size is 0 no decode runs, and the row is
                    // dropped below.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    if (info.size > 0) {
                        BitmapFactory.decodeFile(info.path, options);
                    }
                    info.width = options.outWidth;
                    info.height = options.outHeight;
                }
                // lastModified is in milliseconds and is 0 for a missing file; DATE_MODIFIED is in
                // seconds, so 1000 becomes 1000000.
                info.modifiedTime = file.lastModified();
                if (info.modifiedTime == 0) {
                    info.modifiedTime = cursor.getLong(modifyIdx) * 1000;
                }
                // A DATE_TAKEN of zero or less falls back to the modified time.
                info.takenTime = cursor.getLong(takenIdx);
                if (info.takenTime <= 0) {
                    info.takenTime = info.modifiedTime;
                }
                // Rows without a readable file or with a dimension that is not positive are left
                // out.
                if (info.size > 0 && info.width > 0 && info.height > 0) {
                    images.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

}
