// The animation renderer's process-wide memory cache of decoded animation images, keyed by file path.
package uilib.doraemon;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps decoded bitmaps in memory, least recently used dropped first, up to an eighth of the heap.
 */
public class BitmapCache {

    private static volatile BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * The bitmap stored under key, or null.
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * Stores bitmap under key; a null bitmap removes the key.
     */
    public void put(String key, Bitmap bitmap) {
        if (bitmap == null) {
            cache.remove(key);
        } else {
            cache.put(key, bitmap);
        }
    }
}
