/*
 * Loads bitmaps into ImageViews through two cache levels: an in-memory LruCache measured in
 * kilobytes, then a DiskLruCache that ImageLoader tasks use on the executor. display builds a
 * DisplayTarget and shows a memory hit at once, on the main thread, posting through mMainUIHandler
 * when called from another thread. On a miss it submits an ImageLoader, and the registered
 * listener later stores the loaded bitmap in the memory cache. One instance is built lazily by
 * getInstance. clear() tears the caches and executor down and drops the instance, so the next
 * getInstance call builds a fresh one that reopens storage.
 */
package com.tencent.transfer.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.transferwscl.wslib.platform.DiskLruCache;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.lib.util.SdcardUtil;

import java.io.File;

/**
 * 图片加载管理器，采取二级缓存，一级缓存为内存缓存（LruCache算法），二级缓存为磁盘缓存（LruCache算法）
 * 加载步骤：从一级缓存检查是否存在图片，有则直接获取；没有的话，交给加载任务去获取
 * 注意：使用该管理类的时候，需要在与使用类的生命周期结束或当前页面不可见的时候调用clear方法，以减少内存开销
 * 
 */
public final class ImageManagerV2 {

    public static final String TAG = ImageManagerV2.class.getSimpleName();

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile ImageManagerV2 sInstance = null;

    private static final String DISK_CACHE_SUBDIR = "softicon";

    /**
     * Disk budget in bytes, 10 MB, used when the cache lives in the app's private cache directory.
     */
    private static final int DISK_INTERNAL_CACHE_SIZE = (1024 * 1024 * 10);

    /**
     * Disk budget in bytes, 20 MB, used when the cache lives on external storage.
     */
    private static final int DISK_SDCARD_CACHE_SIZE = (1024 * 1024 * 20);

    private static final int DISK_CACHE_COUNT = 1000;

    /**
     * Becomes null after clear(), and every user checks for that before touching it.
     */
    public LruCache<String, Bitmap> mMemoryCache;

    public DiskLruCache mDiskCache;

    /**
     * Can be null: when the disk cache failed to open, or after clearTask() or clear(). display()
     * recreates it on demand.
     */
    public ImageLoaderExecutorService service;

    /**
     * True only when the disk cache sits in internal storage; clear() then wipes its files as well
     * as dropping it.
     */
    private boolean mNeedDeleteCache = false;

    @SuppressLint("HandlerLeak")
    private final Handler mMainUIHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化内存缓存和磁盘缓存
     * 
     * @param context
     */
    private ImageManagerV2(Context context) {
        // Heap still available to the app in KB: the max heap minus what is already reserved, plus
        // the free part of the reserved heap. Example: max 256 MB, total 64 MB, free 16 MB gives
        // 208 MB = 212992 KB; a tenth is 21299 KB, which the min below caps at 10240 KB.
        int maxMemory = (int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime()
                .totalMemory() + Runtime.getRuntime().freeMemory()) / 1024);
        final int maxMemony = maxMemory / 10;
        // 设置内存缓存的大小，单位KB，最多10MB
        final int cacheSize = Math.min(maxMemony, 10 * 1024);
        // sizeOf reports KB so that entry sizes share the unit of cacheSize. Integer division
        // makes a bitmap under 1 KB count as 0.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 获取每张的内存大小
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // API 19 and up: the allocation size, which can exceed getByteCount when the
                    // bitmap reuses a larger buffer.
                    return value.getAllocationByteCount() / 1024;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return value.getByteCount() / 1024;
                } else {
                    // Below API 12 neither byte-count method exists, so the size is bytes per row
                    // times the row count.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            }
        };
        File diskCacheFolder = null;
        mNeedDeleteCache = false;
        long diskCacheSize = 0;
        // External storage wins when available. Otherwise the cache goes to the app cache
        // directory with the smaller budget and is marked for deletion on clear().
        if (SdcardUtil.isSdcardAvailable()) {
            diskCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "belnonor"
                    + File.separator
                    + DISK_CACHE_SUBDIR);
            diskCacheSize = DISK_SDCARD_CACHE_SIZE;
        } else {
            diskCacheFolder = new File(context.getCacheDir().getPath() + File.separator
                    + DISK_CACHE_SUBDIR);
            diskCacheSize = DISK_INTERNAL_CACHE_SIZE;
            mNeedDeleteCache = true;
        }
        // Stores at most DISK_CACHE_COUNT entries within diskCacheSize bytes. The code treats a
        // null return as a failure and skips the setup below.
        mDiskCache = DiskLruCache.openCache(context, diskCacheFolder, DISK_CACHE_COUNT,
                diskCacheSize);
        if (mDiskCache != null) {
            // PNG is lossless, so Bitmap.compress ignores the quality value 70 for this format.
            mDiskCache.setCompressParams(Bitmap.CompressFormat.PNG, 70);
            if (service == null) {
                service = new ImageLoaderExecutorService();
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
     * check inside the lock stops two threads from both constructing. The context matters only on
     * the first call.
     */
    public static ImageManagerV2 getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ImageManagerV2.class) {
                if (sInstance == null) {
                    sInstance = new ImageManagerV2(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 提供给外部调用的从内存缓存中获取图片,如过内存中没有,则放入逻辑请看另外一个display方法
     * 
     * @param imageView 将图片设置到对应的ImageView上
     * @param url 图片的URL
     * @param width
     * @param height
     */
    public void displayCache(ImageView imageView, String url, int width, int height) {
        // Memory-only lookup. On a miss nothing happens and no loader is started, unlike display.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        final BaseTarget target = new BaseTarget.Builder(DisplayTarget.class).setTarget(imageView)
                .setUrl(url)
                .setWidth(width)
                .setHeight(height)
                .build();
        if (mMemoryCache != null) {
            String k = target.getKey();
            final Bitmap bitmapInMem = mMemoryCache.get(k);
            if (bitmapInMem != null) {
                // ImageView must be changed on the main thread, so a call from a background thread
                // is posted to the main looper.
                if (isMainThread()) {
                    setImageBitmap(target, bitmapInMem);
                } else {
                    mMainUIHandler.post(new Runnable() {
                        public void run() {
                            setImageBitmap(target, bitmapInMem);
                        }
                    });
                }
            }
        }
        return;
    }

    /**
     * 提供给外部调用的显示图片方法，底层采取了二级缓存分级获取图片
     * 
     * @param imageView 将图片设置到对应的ImageView上
     * @param url 图片的URL
     * @param width
     * @param height
     */
    public void display(ImageView imageView, String url, int width, int height) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        DisplayTarget target = (DisplayTarget) new BaseTarget.Builder(DisplayTarget.class)
                .setTarget(imageView)
                .setUrl(url)
                .setWidth(width)
                .setHeight(height)
                .build();
        display(target);
    }

    public void display(ImageView imageView, String url, int width, int height, int rotationDegree) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        DisplayTarget target = (DisplayTarget) new BaseTarget.Builder(DisplayTarget.class)
                .setTarget(imageView)
                .setUrl(url)
                .setWidth(width)
                .setHeight(height)
                .setRotation(rotationDegree)
                .build();
        display(target);
    }

    /**
     * 底层采取二级缓存分级获取图片(从一级缓存中获取，如果没有则交给加载任务获取)
     * 
     * @param target 显示目标
     */
    public void display(final DisplayTarget target) {
        // Checks the target's own fields, because this overload can receive a target built outside
        // the wrapper methods above.
        if (target == null || target.mTarget == null || TextUtils.isEmpty(target.mUrl)) {
            return;
        }
        if (mMemoryCache != null) {
            String k = target.getKey();
            final Bitmap bitmapInMem = mMemoryCache.get(k);
            if (bitmapInMem != null) {
                // 显示该图片
                LogUtil.i(TAG, "displaydisplay() bitmapInMem != null");
                if (isMainThread()) {
                    setImageBitmap(target, bitmapInMem);
                } else {
                    mMainUIHandler.post(new Runnable() {
                        public void run() {
                            setImageBitmap(target, bitmapInMem);
                        }
                    });
                }
                // A memory hit ends here, so no loader task is created.
                return;
            }
        }
        // Each loader gets the shared disk cache, which can be null, and the main-thread handler.
        // The listener feeds the result back into the memory cache through do_loadFinish.
        final ImageLoader loader = ImageLoader.create(target, mDiskCache, mMainUIHandler)
                .register(mLoaderListener);
        // 交给线程池加载图片
        if (service == null) {
            // Recreated here because clearTask() or clear() may have shut it down and nulled it.
            service = new ImageLoaderExecutorService();
        }
        service.submit(loader);
    }

    final void setImageBitmap(BaseTarget target, Bitmap bitmapInMem) {
        // A recycled bitmap cannot be drawn, so it is skipped and the view is left unchanged.
        if (bitmapInMem != null && !bitmapInMem.isRecycled()) {
            target.setBitmap(target.getKey(), bitmapInMem);
            return;
        }
        return;
    }

    private ImageLoader.ILoaderListener mLoaderListener = new ImageLoader.ILoaderListener() {
        public void onLoaded(BaseTarget target, Bitmap bitmap) {
            do_loadFinish(target, bitmap);
        }
    };

    /**
     * Caches a finished load under the target's key. Null or recycled bitmaps, a null target and a
     * null key are dropped. After clear() has nulled the memory cache, loads that finish are not
     * cached.
     */
    private void do_loadFinish(final BaseTarget target, final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && target != null) {
            if (target.getKey() == null) {
                return;
            }
            if (mMemoryCache != null) {
                mMemoryCache.put(target.getKey(), bitmap);
            }
        }
    }

    /**
     * 停止执行中的线程池
     */
    public synchronized void clearTask() {
        // Synchronized with clear() and clearDiskCache(), and nulls the field so the next
        // display() builds a new executor.
        if (service != null) {
            service.shutdown();
            service = null;
        }
    }

    public synchronized void clearDiskCache() {
        if (mDiskCache != null) {
            try {
                // Any Throwable from clearing is printed and swallowed, so callers never see a
                // failure.
                mDiskCache.clearCache();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭加载图片，使用该类的时候需要在合适的时候调用它,推荐在Activity的onDestroy方法中调用
     */
    public synchronized void clear() {
        // Stops loading first, then empties memory, then drops the disk cache. The disk cache's
        // files are deleted only when it lives in internal storage.
        if (service != null) {
            service.shutdown();
            service = null;
        }

        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            mMemoryCache = null;
        }

        if (mDiskCache != null) {
            if (mNeedDeleteCache) {
                mDiskCache.clearCache();
            }
            mDiskCache = null;
        }
        // Clearing the singleton makes the next getInstance run the constructor again, which
        // re-sizes the memory cache and reopens the disk cache.
        sInstance = null;
        System.gc();
    }

    public boolean isMainThread() {
        // Compares the current thread with the main looper's thread. display and displayCache use
        // this to decide between a direct set and a post.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
