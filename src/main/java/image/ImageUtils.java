/*
 * Static helpers for the image package: thread checks, reflection-based access to APK and system
 * resources, cache file naming and sizing, and stream and file utilities. The icon handlers use
 * getCacheFilePath, writeBitmap, getAppLastModified, getApkIconResId, loadResources and
 * getDefaultIconResId. Cache files sit in one fixed subdirectory of the context cache directory
 * and are named by the MD5 hex of their key.
 */
package image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

/**
 * 图片库工具类（内部使用）。
 */
final class ImageUtils {

    /**
     * LineReader accepts only a charset equal to this one.
     */
    static final Charset ASCII = Charset.forName("US-ASCII");
    static final Charset UTF8 = Charset.forName("UTF-8");

    static int getBitmapByteCount(Bitmap bitmap) {
        // Row stride times height, e.g. a 100×100 ARGB_8888 bitmap with 400-byte rows counts
        // 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 检查不在主线程执行
     */
    static void checkNotMain() {
        if (isMainThread()) {
            throw new IllegalStateException("checkNotMain failed!!!");
        }
    }

    /**
     * 通过反射读取系统默认应用图标的资源 ID。
     */
    static int getDefaultIconResId(Context context) {
        // Reads the platform's internal default app icon ID; callers decode it with the host
        // context's own resources.
        String classDefIcon = "com.android.internal.R$drawable";
        ReflectUtils.loadClass(classDefIcon);
        return ReflectUtils.getIntField("sym_def_app_icon", 0);
    }

    /**
     * 判断主线程
     *
     * @return true 主线程
     */
    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    static void checkMain() {
        if (!isMainThread()) {
            throw new IllegalStateException("checkMain failed!!!");
        }
    }

    /**
     * 加载apk资源
     *
     * @param context 安卓容器
     * @param apkPath apk路径
     * @return apk资源文件集合
     */
    static Resources loadResources(Context context, String apkPath) throws Exception {
        Resources superRes = context.getResources();
        DisplayMetrics metrics = superRes.getDisplayMetrics();
        Configuration configuration = superRes.getConfiguration();
        // A new AssetManager holding only the given APK, wrapped in Resources that reuse the
        // host's display metrics and configuration so density and locale selection match the
        // running app.
        Object assetManager = ReflectUtils.newInstance("android.content.res.AssetManager", (Object[]) null);
        ReflectUtils.invoke(assetManager, "addAssetPath", new Object[]{apkPath});
        return (Resources) ReflectUtils.newInstance("android.content.res.Resources", new Object[]{assetManager, metrics, configuration});
    }

    /**
     * 创建缓存目录。
     * 缓存目录路径：context.getCacheDir() + File.separator + "picasso-cache"
     *
     * @param context 上下文
     * @return 缓存目录
     */
    static File createCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        cacheDir = new File(cacheDir, "picasso-cache");
        // Created only when absent; getCacheFilePath points into this same directory.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 判断是否 MIUI 系统。
     *
     * @return true MIUI
     */
    static boolean isMiui() {
        String fileName = "/data/system/customized_icons/miui_version";
        return new File(fileName).exists();
    }

    /**
     * 创建图片 key。
     *
     * @param data    需要加载的图片
     * @param builder StringBuilder实例
     * @return 图片 key
     */
    static String createKey(ImageRequest data, StringBuilder builder) {
        String url = data.uri.toString();
        builder.ensureCapacity(url.length() + 20);
        // Example: URI app_icon:x with a 96×96 target gives app_icon:x?resize:96x96.
        builder.append(url).append('?').append("resize:")
                .append(data.targetWidth).append('x').append(data.targetHeight);
        String key = builder.toString();
        // Clearing the builder lets the caller reuse one StringBuilder across calls.
        builder.setLength(0);
        return key;
    }

    /**
     * 获取缓存文件路径。
     *
     * @param context 上下文
     * @param key     图片 key
     * @return 缓存文件路径
     */
    static String getCacheFilePath(Context context, String key) {
        String filePath;
        File file = new File(context.getCacheDir(), "picasso-cache");
        try {
            // Hashing turns any key, including URIs containing ':' or '/', into a 32-character
            // file name.
            file = new File(file, md5(key));
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if MD5 throws; the raw key then becomes the file name.
            file = new File(file, key);
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Depth-first: a subdirectory is emptied before it is deleted, and the first failure throws,
     * leaving later entries in place.
     */
    static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory.
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }

                if (!file.delete()) {
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }
    }

    /**
     * 计算磁盘缓存大小。
     *
     * @param dir 缓存磁盘目录
     * @return 新的磁盘缓存大小
     */
    static long calculateDiskCacheSize(File dir) {
        long min = 5242880L;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The cast to long comes before the multiply, so the block count times block size is
            // computed in long arithmetic.
            min = (long) statFs.getBlockCount() * statFs.getBlockSize();
            // One fiftieth of the volume, e.g. 100,000,000 bytes gives 2,000,000, which the clamp
            // below raises to 5,242,880.
            min /= 50L;
        } catch (IllegalArgumentException ignored) {
        }

        // The result always lies between 5,242,880 and 10,485,760 bytes, and it is the lower bound
        // when StatFs rejects the path.
        return Math.max(Math.min(min, 10485760L), 5242880L);
    }

    /**
     * 取包更新时间
     *
     * @param context 安卓容器
     * @param pkg     包名
     * @return 应用最后更新时间
     */
    static long getAppLastModified(Context context, String pkg) {
        long lastModified = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            File file = new File(info.sourceDir);
            // Modification time of the installed APK file; any failure leaves 0.
            lastModified = file.lastModified();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastModified;
    }

    static int calculateMemoryCacheSize(Context context) {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        int memoryClass = am.getMemoryClass();

        // One seventh of the memory class in bytes, clamped to 8,388,608–134,217,728; e.g. a class
        // of 192 gives 201,326,592 / 7 = 28,760,941.
        int size = 1048576 * memoryClass / 7;
        return Math.max(Math.min(size, 134217728), 8388608);
    }

    static int getApkIconResId(Context context, String apkPath) throws Exception {
        Object assetManager = PackageParserCompat.create(apkPath);
        File sourceFile = new File(apkPath);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        Object result = PackageParserCompat.parsePackage(assetManager, sourceFile, apkPath, metrics, 0);
        // The parsed package's applicationInfo is read reflectively; its icon is 0 when none is
        // declared, which the APK handler replaces with the default icon.
        ApplicationInfo applicationInfo = (ApplicationInfo) ReflectUtils.getField(result, "applicationInfo");
        return applicationInfo.icon;
    }

    /**
     * 判断集合为空。
     *
     * @param list 待判断的list
     * @return true 空
     */
    static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * 利用输入流写出到输出流
     *
     * @param in  输入流
     * @param out 输出流
     * @return 字节数量
     */
    static int copyStream(InputStream in, OutputStream out) throws IOException {
        int size = 1024;
        byte[] buffer = new byte[size];

        int count = 0;
        int n;
        while (true) {
            // Copies in 1,024-byte chunks until end of stream and returns the byte total; neither
            // stream is closed here.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            return count;
        }
    }

    /**
     * md5 算法。
     *
     * @param string 待计算str
     * @return 字符串 md5 值
     */
    static String md5(String string) throws Exception {
        char[] hexDigits = "0123456789abcdef".toCharArray();
        final MessageDigest instance = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset.
        instance.update(string.getBytes());
        byte[] al = instance.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : al) {
            // Masking with 0xff makes the byte unsigned, so each byte yields exactly two lowercase
            // hex digits.
            int val = b & 0xff;
            sb.append(hexDigits[val >> 4]);
            sb.append(hexDigits[val & 0xf]);
        }
        return sb.toString();
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 保存图片
     */
    static boolean writeBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream os = null;
        try {
            File file = new File(filePath);
            // Creates the cache directory on first write, since getCacheFilePath does not.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return true;
        } catch (Exception e) {
            // Any failure returns false after printing the stack trace; finally closes the stream
            // on every path.
            e.printStackTrace();
        } finally {
            ImageUtils.closeQuietly(os);
        }
        return false;
    }
}
