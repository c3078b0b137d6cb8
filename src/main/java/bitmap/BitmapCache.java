package bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bitmaps of the document scanner kept as JPEG files in the app's cache; a bitmap's key is its
 * file's path.
 */
public final class BitmapCache {

    private static final int QUALITY = 95;

    private BitmapCache() {
    }

    public static String generateName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The bitmap at the path, or null when there is none. */
    public static Bitmap load(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Keeps the bitmap in the cache and gives its key. */
    public static String save(Bitmap bitmap) {
        String path = new File(dir(), generateName() + ".jpg").getAbsolutePath();
        return writeToFile(path, bitmap) ? path : "";
    }

    /** Replaces the bitmap kept under the key. */
    public static void update(String key, Bitmap bitmap) {
        writeToFile(key, bitmap);
    }

    /** Writes the bitmap as a JPEG to the path; false when it cannot be written. */
    public static boolean writeToFile(String path, Bitmap bitmap) {
        if (bitmap == null || path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the image file into the cache and gives its key; "" when there is no such file. */
    public static String cacheFile(String path) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            return "";
        }
        File target = new File(dir(), generateName() + ".jpg");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    private static File dir() {
        File dir = new File(AppContext.context.getCacheDir(), "dococr/bitmaps");
        dir.mkdirs();
        return dir;
    }
}
