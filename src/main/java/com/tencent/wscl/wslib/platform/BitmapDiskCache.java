package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A least-recently-used cache of bitmaps on disk: one file per key in a cache directory, bounded
 * by a number of files and a total size. When either bound is passed, the files used longest ago
 * are deleted. Bitmaps are written with the format and quality set by setCompressOptions.
 */
public class BitmapDiskCache {

    private static final String TAG = "BitmapDiskCache";
    private static final String FILE_PREFIX = "cache_";

    private final File cacheDir;
    private final int maxCount;
    private final long maxSize;
    /** File path to file length, in access order (eldest first). */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(32, 0.75f, true);
    private long totalSize = 0;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 70;

    private BitmapDiskCache(File cacheDir, int maxCount, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        loadEntries();
    }

    /**
     * Opens a cache in the directory, creating it when needed. Returns null when the directory
     * cannot be created or written.
     */
    public static BitmapDiskCache create(Context context, File cacheDir, int maxCount, long maxSize) {
        if (cacheDir == null) {
            return null;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            FileLog.logError(TAG, "create() cannot make " + cacheDir);
            return null;
        }
        if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
            return null;
        }
        return new BitmapDiskCache(cacheDir, maxCount, maxSize);
    }

    /**
     * The directory of that name in the app's external cache directory when external storage is
     * mounted, else in its internal cache directory.
     */
    public static File getCacheFile(Context context, String name) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, name);
    }

    public void setCompressOptions(Bitmap.CompressFormat format, int quality) {
        this.compressFormat = format;
        this.compressQuality = quality;
    }

    /**
     * Writes the bitmap under the key, replacing what was there.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        File file = fileFor(key);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
            if (bitmap.compress(compressFormat, compressQuality, out)) {
                out.flush();
                Long old = entries.remove(file.getPath());
                if (old != null) {
                    totalSize -= old;
                }
                entries.put(file.getPath(), file.length());
                totalSize += file.length();
                trim();
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "put() " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    FileLog.logError(TAG, "put() close " + e.toString());
                }
            }
        }
    }

    /**
     * The bitmap stored under the key, or null when there is none or it cannot be decoded.
     */
    public synchronized Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!entries.containsKey(file.getPath()) || !file.exists()) {
            return null;
        }
        // Reading marks the entry as the most recently used one.
        entries.get(file.getPath());
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Deletes every cached file.
     */
    public synchronized void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(FILE_PREFIX)) {
                    f.delete();
                }
            }
        }
        entries.clear();
        totalSize = 0;
    }

    private void loadEntries() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        // Oldest first, so the files touched longest ago are the first to go.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : list) {
            if (f.isFile() && f.getName().startsWith(FILE_PREFIX)) {
                entries.put(f.getPath(), f.length());
                totalSize += f.length();
            }
        }
        trim();
    }

    private void trim() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while ((entries.size() > maxCount || totalSize > maxSize) && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(eldest.getKey()).delete();
            totalSize -= eldest.getValue();
            it.remove();
        }
    }

    private File fileFor(String key) {
        return new File(cacheDir, FILE_PREFIX + hash(key));
    }

    private static String hash(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
