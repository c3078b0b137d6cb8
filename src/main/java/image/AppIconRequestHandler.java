/*
 * Loads the icon of an installed app named by an app_icon: URI through a chain: disk cache, the
 * app's own icon resource, PackageManager.getApplicationIcon, then the default icon. Every
 * non-null result, the default icon included, is written back to the cache under the full URI. The
 * cache counts as stale once the app's APK file is newer than the cache file. The usedFallback
 * field records which step produced the bitmap and is read through usedFallback().
 */
package image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 应用图标加载器。
 * 支持通过包名加载 PackageManager 中已安装应用的图标。
 * 支持本地缓存，当应用更新后旧缓存会失效并重新创建。
 */
class AppIconRequestHandler extends RequestHandler {
    /**
     * Ends false only when the bitmap came from loadFromPackageIcon; cache hits, resource-decoded
     * icons and the default icon all leave it true.
     */
    boolean usedFallback;

    AppIconRequestHandler(BitmapRequest request) {
        super(request);
    }

    @Override
    Bitmap load(ImageRequest request) throws Exception {
        // 1. 尝试从缓存加载
        Bitmap icon = loadFromCache(request);
        if (icon != null) {
            usedFallback = true;
            return icon;
        }

        // 2. 检查是否 MIUI 系统
        boolean miui = ImageUtils.isMiui();

        // 3. 从 PackageManager resources 加载
        if (!miui) {
            // Set before the attempt; step 4 overwrites it if this step yields nothing.
            usedFallback = true;
            try {
                icon = loadFromResources(request);
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
            }
        }

        // 4. 从 PackageManager icon 加载（MIUI 也尝试）
        if (icon == null) {
            usedFallback = false;
            // getApplicationIcon throws NameNotFoundException for an unknown package, in which
            // case the default icon below is used.
            try {
                icon = loadFromPackageIcon(request);
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
            }
        }

        // 5. 使用默认图标
        if (icon == null) {
            usedFallback = true;
            Context context = loader.context;
            // Decoded from the host context's resources because the requested package supplied no
            // icon.
            icon = decodeResource(context.getResources(), ImageUtils.getDefaultIconResId(context), request);
        }

        // 缓存结果
        if (icon != null) {
            cacheBitmap(request, icon);
        }

        return icon;
    }

    /**
     * 从缓存中加载应用图标。
     * 检查缓存是否过期（应用最后更新时间），已过期则删除并返回 null。
     *
     * @param request 请求
     * @return Bitmap 或 null
     */
    Bitmap loadFromCache(ImageRequest request) throws Exception {
        Context context = loader.context;
        String url = request.uri.toString();
        String pkg = url.replace("app_icon:", "");
        String cacheFilePath = ImageUtils.getCacheFilePath(context, url);
        File cacheFile = new File(cacheFilePath);

        // 检查缓存是否过期
        long cacheTime = cacheFile.lastModified();
        // 0 when the package can't be resolved, in which case an existing cache file is never
        // treated as stale.
        long pkgTime = ImageUtils.getAppLastModified(context, pkg);
        long now = System.currentTimeMillis();

        // Stale only when the APK is newer than the cache and both times are in the past; a
        // missing cache file reads as time 0 and yields null.
        if (pkgTime > cacheTime && now > pkgTime && now > cacheTime) {
            // 缓存过期，删除缓存文件
            cacheFile.delete();
            return null;
        }

        return decodeFile(cacheFilePath, request);
    }

    /**
     * 从 PackageManager 加载应用图标。
     *
     * @param request 请求
     * @return Bitmap 或 null
     */
    private Bitmap loadFromPackageIcon(ImageRequest request) throws Exception {
        Context context = loader.context;
        PackageManager pm = context.getPackageManager();
        String url = request.uri.toString();
        String pkg = url.replace("app_icon:", "");
        Drawable drawable = pm.getApplicationIcon(pkg);
        // A BitmapDrawable already wraps a bitmap, so it is returned directly; other drawables are
        // rendered onto a new bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return drawableToBitmap(drawable);
        }
    }

    /**
     * 从应用资源加载应用图标。
     *
     * @param request 请求
     * @return Bitmap 或 null
     */
    private Bitmap loadFromResources(ImageRequest request) throws Exception {
        Context context = loader.context;
        PackageManager pm = context.getPackageManager();
        String url = request.uri.toString();
        String pkg = url.replace("app_icon:", "");
        ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
        int iconResId = ai.icon;
        // An icon ID of 0 means the package declares none; returning null lets load fall through
        // to getApplicationIcon.
        if (iconResId != 0) {
            Resources pkgRes = pm.getResourcesForApplication(pkg);
            return decodeResource(pkgRes, iconResId, request);
        }
        return null;
    }

    /**
     * Drawable 转 Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Sized to the drawable's intrinsic dimensions, with bounds set to the whole canvas so the
        // drawable fills it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    boolean usedFallback() {
        return usedFallback;
    }

    void cacheBitmap(ImageRequest request, Bitmap result) {
        Context context = loader.context;
        String url = request.uri.toString();
        String cacheFilePath = ImageUtils.getCacheFilePath(context, url);
        ImageUtils.writeBitmap(result, cacheFilePath);
    }
}
