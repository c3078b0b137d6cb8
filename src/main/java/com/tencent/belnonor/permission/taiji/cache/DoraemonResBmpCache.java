/*
 * Keeps a process-wide LRU cache of Bitmaps keyed by non-empty strings, bounded by total pixel
 * bytes. It is a lazily created singleton, and get and put reject empty input with a warning.
 */
package com.tencent.belnonor.permission.taiji.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 大圣本地资源缓存
 */
public class DoraemonResBmpCache {
    private static final String TAG = "DoraemonResBmpCache";
    private static final int MAX_BITMAP_CACHE_SIZE = 8 * 1024 * 1024; //容量上限8M
    private LruCache<String, Bitmap> mLruCache;

    private DoraemonResBmpCache() {
        mLruCache = new LruCache<String, Bitmap>(MAX_BITMAP_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes, so the 8 MiB limit is a byte budget. For example, a
                // 100x100 ARGB_8888 bitmap has 400 row bytes times 100 rows, or 40,000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * 获取单例
     *
     * @return 结果
     */
    public static DoraemonResBmpCache getInstance() {
        return Holder.sInstance;
    }

    public Bitmap get(String key) {
        // A null or empty key returns null with a warning, so it looks the same to the caller as a
        // cache miss.
        if (!TextUtils.isEmpty(key)) {
            return mLruCache.get(key);
        }
        Logger.w(TAG, "empty key");
        return null;
    }

    public void put(String key, Bitmap bitmap) {
        // The null guard matters because LruCache.put throws NullPointerException for a null key
        // or value.
        if (TextUtils.isEmpty(key) || bitmap == null) {
            Logger.w(TAG, "empty key or bitmap");
            return;
        }
        mLruCache.put(key, bitmap);
    }

    /**
     * The holder class is initialized by the JVM on the first getInstance call, which creates the
     * instance lazily and only once, even across threads.
     */
    private static final class Holder {
        private static final DoraemonResBmpCache sInstance = new DoraemonResBmpCache();
    }

}
