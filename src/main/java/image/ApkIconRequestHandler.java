/*
 * Loads the icon of an APK file named by an apk_icon: URI, backed by a disk cache that is
 * discarded when the APK file is newer. load tries loadFromCache, then loadIcon, and writes a
 * freshly loaded bitmap back with cacheBitmap. The cache file path is derived from the full URI
 * string, so the same URI always maps to the same file.
 */
package image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 图标加载器。
 * 加载安装 apk 图标。
 * 支持本地缓存，跟随 apk 文件更新
 */
class ApkIconRequestHandler extends RequestHandler {

    ApkIconRequestHandler(BitmapRequest request) {
        super(request);
    }

    /**
     * 加载安装 apk 的图标
     *
     * @param request 请求
     * @return 安装 apk 的图标
     */
    @Override
    Bitmap load(ImageRequest request) throws Exception {
        // 从缓存中取结果
        Bitmap result = loadFromCache(request);
        if (result != null) {
            return result;
        }
        // 重新加载
        result = loadIcon(request);
        // 缓存更新
        if (result != null) {
            cacheBitmap(request, result);
        }
        return result;
    }

    /**
     * 重新加载 apk 文件图标
     *
     * @param request 请求
     * @return 图标
     */
    Bitmap loadIcon(ImageRequest request) throws Exception {
        Context context = loader.context;
        String url = request.uri.toString();
        // Removing the prefix leaves the filesystem path, e.g. apk_icon:/sdcard/a.apk gives
        // /sdcard/a.apk.
        String path = url.replace("apk_icon:", "");
        int id = ImageUtils.getApkIconResId(context, path);
        Resources resources = null;
        // An ID of 0 means no icon was found in the package, so the default icon is decoded from
        // the host's own resources instead of the APK's.
        if (id == 0) {
            id = ImageUtils.getDefaultIconResId(context);
            resources = context.getResources();
        } else {
            resources = ImageUtils.loadResources(context, path);
        }
        return decodeResource(resources, id, request);
    }

    /**
     * 从缓存读取图标。
     * 如果 apk 已经更新，删除旧的缓存图标。
     *
     * @param request 请求
     * @return Bitmap
     */
    Bitmap loadFromCache(ImageRequest request) throws Exception {
        Context context = loader.context;
        String url = request.uri.toString();
        String path = url.replace("apk_icon:", "");
        String cacheFilePath = ImageUtils.getCacheFilePath(context, url);
        File packageFile = new File(path);
        File cacheFile = new File(cacheFilePath);
        long packageTime = packageFile.lastModified();
        long cacheTime = cacheFile.lastModified();
        long now = System.currentTimeMillis();

        // lastModified returns 0 for a missing file, so a missing cache file counts as stale and
        // yields null, while a missing APK keeps the cache. Example: APK at 2000, cache at 1000
        // and now 3000 gives a stale cache; a timestamp in the future keeps it.
        if (packageTime > cacheTime && now > packageTime && now > cacheTime) {
            //缓存过期
            cacheFile.delete();
            return null;
        }
        return decodeFile(cacheFilePath, request);
    }

    void cacheBitmap(ImageRequest request, Bitmap result) {
        Context context = loader.context;
        String url = request.uri.toString();
        String cacheFilePath = ImageUtils.getCacheFilePath(context, url);
        ImageUtils.writeBitmap(result, cacheFilePath);
    }
}
