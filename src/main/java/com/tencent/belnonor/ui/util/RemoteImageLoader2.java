/*
 * Loads images by URL on a background HandlerThread, and decodes each into a process-wide cache of
 * soft references. It uses a copy on external storage when one is present, and otherwise HTTP
 * through a shared request limiter. requestLoading posts to the handler of the creating thread,
 * whose handleMessage lazily starts the loader thread and forwards to its worker handler. There
 * the subclass fills the pending list via loadPhotos, and each URL is read or downloaded and
 * cached. A completion message then returns control so onPhotosLoaded runs on the creating thread.
 * The paused flag blocks new passes, caching and that callback.
 */
package com.tencent.belnonor.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.ByteArrayBuffer;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.wscl.wslib.platform.Logger;
import app.util.Md5Utils;

/**
 * 从网络加载图像，并缓存的基类.
 */
public abstract class RemoteImageLoader2 implements Handler.Callback {

    /**
     * Folder for downloaded image bytes; each file is named by the MD5 hex of its URL, a rule
     * saveFile and readFile must share.
     */
    protected static final String iconDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "icon";

    /*
     * Cache of decoded bitmaps, keyed by URL.
     */
    protected static final ConcurrentHashMap<String, CacheEntry> bitmapCache = new ConcurrentHashMap<String, CacheEntry>();

    /**
     * Result of one load attempt, stored per URL. The soft reference lets the garbage collector
     * reclaim bitmaps under memory pressure. failed is set when no bytes arrived or decoding
     * failed, and cacheBitmap always sets status to 2.
     */
    static class CacheEntry {

        /**
         * Null for failed entries; for others get() returns null once the bitmap has been
         * reclaimed.
         */
        SoftReference<Bitmap> bitmapRef;

        boolean failed = false;

        int status;
    }

    /**
     * Indicates whether the loader is currently paused.
     */
    protected boolean paused;

    /**
     * Collapses repeated requestLoading calls into one queued message until handleMessage clears
     * it.
     */
    protected boolean requestPending;

    protected LoaderThread loaderThread;

    /**
     * Bound to the Looper of the thread that constructs the loader, so that thread must have one;
     * loading requests and completion callbacks are handled there.
     */
    protected final Handler handler = new Handler(this);

    private static final int MESSAGE_PRELOAD_PHOTO = 1;
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes return false so the Handler falls back to its own handleMessage.
        boolean handled = true;

        switch (msg.what) {

            case MESSAGE_PRELOAD_PHOTO:
                // Cleared before the paused check, so a request dropped while paused does not
                // block the next requestLoading call.
                requestPending = false;
                if (!paused) {

                    if (loaderThread == null) {
                        loaderThread = new LoaderThread();
                        loaderThread.start();
                    }
                    loaderThread.startLoading();

                }
                break;

            case MESSAGE_PHOTOS_LOADED:
                // Skipped while paused; cacheBitmap also stores nothing then, so URLs loaded
                // during a pause stay uncached.
                if (!paused) {
                    onPhotosLoaded();
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Fills the list with the URLs that still need to be loaded.
     */
    protected abstract void loadPhotos(ArrayList<String> pendingUrls);

    /**
     * Called on the main thread after a loading pass has finished.
     */
    protected abstract void onPhotosLoaded();

    /**
     * Asks the main handler to start a loading pass, unless one is already pending.
     */
    protected void requestLoading() {
        if (!requestPending) {
            Logger.i("RemoteImageLoaderBase", "requestLoading.................");
            requestPending = true;
            handler.sendEmptyMessage(MESSAGE_PRELOAD_PHOTO);
        }
    }

    /**
     * The thread that loads photos from the SD card or the network.
     */
    class LoaderThread extends HandlerThread implements Handler.Callback {

        /** Handler to the inner thread */
        private Handler workerHandler;

        /**
         * Used only on the worker thread: loadPhotos fills it and loadPhotosFromNetwork reads it
         * there.
         */
        private final ArrayList<String> pendingUrls = new ArrayList<String>();

        public LoaderThread() {
            super("RemoteImageLoaderBase");
        }

        /**
         * Posts a loading request to the worker thread.
         */
        public void startLoading() {
            // getLooper waits for a running HandlerThread to prepare its Looper and returns null
            // only if the thread is not alive. In that case the handler binds to the calling
            // thread's Looper and loading runs there.
            if (workerHandler == null) {
                Looper looper = getLooper();
                if (looper == null) {
                    workerHandler = new Handler(this);
                } else {
                    workerHandler = new Handler(looper, this);
                }
            }

            workerHandler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            loadPhotosFromNetwork();
            // Sent after every pass, including one that ended early because no HTTP slot was free.
            handler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
            return true;
        }

        /**
         * 从网络加载图标
         */
        private void loadPhotosFromNetwork() {
            Logger.i("RemoteImageLoaderBase", "loadPhotosFromNetWork");
            loadPhotos(pendingUrls);
            if (pendingUrls.size() >= 1) {
                for (String url : pendingUrls) {
                    // A file hit is decoded without being written back (last argument false); a
                    // miss goes to the network.
                    byte[] buf = readFile(url);
                    if (buf != null) {
                        cacheBitmap(url, buf, false);
                    } else {
                        NetworkUtil http = null;
                        try {
                            http = RequestLimiter.getInstance().acquireRequest(url);
                            // When the limiter has no free slot, the worker sleeps two seconds and
                            // ends the whole pass, so this URL and the rest get no entry in this
                            // pass.
                            if (http == null) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    Logger.e("RemoteImageLoaderBase", "loadPhotosFromWebServer():" + e.toString());
                                }

                                Logger.d("RemoteImageLoaderBase", "http full");
                                return;
                            }
                            http.setMethod(0);
                            HttpURLConnection conn = http.getConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            int len = conn.getContentLength();
                            // getContentLength returns -1 when the length is unknown; buf then
                            // stays null and the URL is cached as failed.
                            if (len != -1) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
                                byte buffer[] = new byte[512];
                                int bytesRead = 0;
                                int bytesRead1 = 0;
                                // Stops at end of stream or when the next chunk would exceed the
                                // declared length. For example, with len 1000 and reads of 512 and
                                // 512, the second would reach 1024, so only 512 bytes are kept.
                                while ((bytesRead1 = is.read(buffer)) > 0 && (bytesRead + bytesRead1 <= len)) {
                                    bos.write(buffer, 0, bytesRead1);
                                    bytesRead += bytesRead1;
                                }
                                bos.flush();
                                buf = bos.toByteArray();
                            }
                        } catch (FileNotFoundException e) {
                            Logger.e("RemoteImageLoaderBase", "loadPhotosFromWebServer():" + e.toString());
                        } catch (IOException e) {
                            Logger.e("RemoteImageLoaderBase", "loadPhotosFromWebServer():" + e.toString());
                        } catch (Exception e) {
                            Logger.e("RemoteImageLoaderBase", "loadPhotosFromWebServer():" + e.toString());
                        } finally {
                            // Runs on success and on error, so each acquired slot is closed and
                            // returned to the limiter.
                            if (http != null) {
                                http.close();
                                RequestLimiter.getInstance().releaseRequest(http);
                            }
                        }
                        // Called even when the download failed, so a null buf records the URL as
                        // failed rather than leaving it absent.
                        cacheBitmap(url, buf, true);
                    }
                }
            }
        }

        /**
         * Stores the supplied bitmap in cache.
         */
        private void cacheBitmap(String url, byte[] bytes, boolean requiresDecoding) {

            // While paused nothing is stored, not even a failure entry.
            if (paused) {
                return;
            }

            CacheEntry entry = new CacheEntry();
            entry.status = 2;

            if (bytes != null) {
                Logger.i("RemoteImageLoaderBase", "cacheBitmap: bytes != null");
                try {
                    int size = bytes.length;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Sample size comes from the compressed byte count, not pixel size. A 60 KB
                    // file (61440 bytes) exceeds 51200 but not 102400, so it decodes at 1/4 width
                    // and height.
                    if (size > 100 * 1024) {
                        opts.inSampleSize = 8;
                    } else if (size > 50 * 1024) {
                        opts.inSampleSize = 4;
                    } else if (size > 10 * 1024) {
                        opts.inSampleSize = 2;
                    } else {
                        opts.inSampleSize = 1;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    if (bitmap == null) {
                        entry.failed = true;
                    } else {
                        entry.bitmapRef = new SoftReference<Bitmap>(bitmap);
                        // Only downloaded bytes are written to disk, and only after they decoded,
                        // so undecodable responses are never persisted.
                        if (requiresDecoding) {
                            saveFile(url, bytes);
                        }
                    }
                    Logger.i("hiPhotoload", "cacheBitmap finish");
                } catch (Throwable th) {
                    // Throwable also catches OutOfMemoryError from a large decode, turning it into
                    // a failed entry.
                    entry.failed = true;
                    Logger.e("hiPhotoload", th.toString());
                }
            } else {
                entry.failed = true;
            }

            // ConcurrentHashMap rejects null keys, hence the check.
            if (url != null) {
                bitmapCache.put(url, entry);
            }
        }

        /**
         * 缓存图标到SD卡
         * 
         * @param fileName
         *            文件名
         * @param bytes
         *            内容
         */
        private void saveFile(String fileName, byte[] bytes) {

            // Creates the folder if missing; a plain file in its place is deleted and replaced by
            // a directory.
            File directory = new File(iconDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            } else {
                if (!directory.isDirectory()) {
                    directory.delete();
                    directory.mkdirs();
                }
            }
            File f = new File(iconDirectory + File.separator + Md5Utils.md5Hex(fileName));
            // An existing file of the same length is treated as already saved; contents are not
            // compared.
            if (f.exists()) {
                if (f.length() == bytes.length) {
                    return;
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(bytes);
                fos.flush();
                fos.close();
                // Nulling the stream after a successful close keeps the finally block from closing
                // it twice.
                fos = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 读取SD卡中的文件
         * 
         * @param fileName
         *            文件名
         * @return 文件内容
         */
        private byte[] readFile(String fileName) {

            byte[] buf = null;

            try {

                File file = new File(iconDirectory + File.separator + Md5Utils.md5Hex(fileName));
                if (!file.exists()) {
                    return buf;
                }
                FileInputStream fis = null;
                try {
                    byte[] tmpData = new byte[1024];
                    fis = new FileInputStream(file);
                    // Grows as chunks are appended, so files larger than 1024 bytes are read
                    // fully.
                    ByteArrayBuffer byteArrBuffer = new ByteArrayBuffer(1024);
                    int index = 0;
                    while (-1 != (index = fis.read(tmpData))) {
                        byteArrBuffer.append(tmpData, 0, index);
                    }
                    buf = byteArrBuffer.toByteArray();
                } catch (IOException e) {
                    Logger.e("RemoteImageLoaderBase", e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logger.e("RemoteImageLoaderBase", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as one from hashing the name, also yields null.
                e.printStackTrace();
                Logger.e("RemoteImageLoaderBase", e.getMessage());
            }
            return buf;
        }

    }
}
