package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the blurred lock-screen backgrounds in memory, keyed by package name, so a locked app's
 * background is blurred only once. The cache holds at most an eighth of the app's memory.
 */
public class BitmapCache {
    private static volatile BitmapCache instance;

    public final LruCache<String, Bitmap> cache;

    private BitmapCache(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
