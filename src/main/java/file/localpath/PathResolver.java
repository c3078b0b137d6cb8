/*
 * Turns a content Uri into a usable file path. resolvePath first tries the owning app's
 * FileProvider by reflection, then falls back to the Uri's own path or the MediaStore data column.
 * It then normalizes the result under /storage/emulated/0, reports its file category, and copies
 * the content into the external cache when the path is not directly readable. The helpers yield an
 * empty string on failure, except getPathFromFileProvider, which returns null.
 */
package file.localpath;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Extracts real file paths from content URIs.
 */
public class PathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }

        // The FileProvider lookup needs this permission and Android N or later; without both, only
        // the Uri's own path is used.
        boolean hasReadPermission = PermissionChecker.checkPermission("com.android.permission.GET_INSTALLED_APPS");
        String rawPath = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hasReadPermission) {
            rawPath = getPathFromFileProvider(context, uri);
        }

        if (StringUtil.isBlank(rawPath)) {
            // This is the fallback when nothing has been found yet. The decoded Uri path is
            // resolved from its /external_files or /external prefix.
            String path = Uri.decode(uri.getEncodedPath());
            rawPath = resolveExternalPath(context, uri, path);
        }

        // Normalize path
        if (rawPath.startsWith("/root/storage/emulated/0")) {
            // Only the leading /root is removed, leaving /storage/emulated/0/....
            rawPath = rawPath.replaceFirst("/root", "");
        }
        if (rawPath.startsWith("/extfiles")) {
            rawPath = rawPath.replaceFirst("/extfiles", "");
        }
        // Anything before the first /storage/emulated/0 is cut, and paths without it get it as a
        // prefix. Example: /extfiles/Download/a.pdf becomes /Download/a.pdf, then
        // /storage/emulated/0/Download/a.pdf. An empty path becomes /storage/emulated/0 itself.
        if (rawPath.contains("/storage/emulated/0")) {
            rawPath = rawPath.substring(rawPath.indexOf("/storage/emulated/0"));
        }
        if (!rawPath.startsWith("/storage/emulated/0")) {
            rawPath = "/storage/emulated/0" + rawPath;
        }

        int category = getFileCategory(rawPath);
        // The category (1 to 10) is sent as a string parameter of the usage report.
        SoftUseUploadController.reportStringParams(37636, false, new String[]{String.valueOf(category)});

        // Copying is the default except on Android P or lower with the permission. The default is
        // dropped when the resolved file exists and is readable. A SecurityException from either
        // check counts as no access, so the copy stays.
        boolean needCopy = !(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasReadPermission);
        if (needCopy) {
            File f = new File(rawPath);
            boolean exists;
            try {
                exists = f.exists();
            } catch (SecurityException e) {
                exists = false;
            }
            if (exists) {
                try {
                    if (f.canRead()) {
                        needCopy = false;
                    }
                } catch (SecurityException e) {
                    // need copy
                }
            }
        }

        if (needCopy) {
            // The copy takes its file name from uri.getPath(), not from the normalized path.
            return copyToCache(context, uri, uri.getPath());
        }
        return rawPath;
    }

    public static String copyToCache(Context context, Uri uri, String path) {
        // Only the last segment of path is used, as the file name in the external cache dir. An
        // existing file with that name is overwritten.
        File tempFile = new File(path);
        String fileName = tempFile.getName();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File cacheDir = context.getExternalCacheDir();
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            String newPath = cacheDir.getAbsolutePath() + File.separator + fileName;
            File desFile = new File(newPath);
            // Free space is compared with in.available(), the stream's estimate of readable bytes.
            // If free space is smaller, an empty string is returned before anything is written.
            if (stat.getBlockSizeLong() * stat.getAvailableBlocksLong() < in.available()) {
                return "";
            }
            try (FileOutputStream out = new FileOutputStream(desFile)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return newPath;
        } catch (Exception e) {
            // Any exception, such as a null cache dir or a failed open, gives an empty string.
            return "";
        }
    }

    /**
     * File classification (1-10).
     */
    public static int getFileCategory(String path) {
        // The path is lowercased so extension checks ignore case. Checks run in this order and the
        // first match wins; 10 means none matched.
        path = path.toLowerCase();
        if (FileExtensions.isWordDoc(path)) return 1;
        if (FileExtensions.isSpreadsheet(path)) return 2;
        if (FileExtensions.isPresentation(path)) return 3;
        if (FileExtensions.isPdf(path)) return 4;
        if (FileExtensions.isText(path)) return 5;
        if (FileExtensions.isArchive(path)) return 6;
        if (FileExtensions.isAudio(path)) return 7;
        if (FileExtensions.isMindMap(path)) return 8;
        if (FileExtensions.isApk(path)) return 9;
        return 10;
    }

    public static String queryDataColumn(Context context, Uri uri, String path) {
        final String[] proj = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        String result = "";
        // Only the first row is read. If reading it throws, the result falls back to the Uri path
        // with its first /external removed. No row, or a null value, gives an empty string.
        if (cursor != null && cursor.moveToNext()) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                result = cursor.getString(columnIndex);
            } catch (Throwable e) {
                path = path.replaceFirst("/external", "");
                result = path;
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result == null ? "" : result;
    }

    private static String resolveExternalPath(Context context, Uri uri, String path) {
        // /external_files paths are used as they are once that prefix is dropped. Other /external
        // paths are looked up in the data column, and anything else passes through unchanged.
        if (path.startsWith("/external_files")) {
            path = path.replaceFirst("/external_files", "");
        } else if (path.startsWith("/external")) {
            path = queryDataColumn(context, uri, path);
        }
        return path;
    }

    /**
     * Finds an installed package whose provider authority matches the Uri. If that provider is
     * androidx FileProvider, it calls its private getPathStrategy and PathStrategy.getFileForUri
     * by reflection to get the backing file.
     */
    private static String getPathFromFileProvider(Context context, Uri uri) {
        try {
            List<PackageInfo> packageInfos = PackageQueryUtil.getInstalledPackages(context,
                    PackageManager.GET_PROVIDERS);
            if (packageInfos != null) {
                String className = FileProvider.class.getName();
                for (PackageInfo packageInfo : packageInfos) {
                    ProviderInfo[] providers = packageInfo.providers;
                    if (providers != null) {
                        for (ProviderInfo providerInfo : providers) {
                            // A Uri without an authority throws here, and the outer catch turns
                            // that into a null return.
                            if (uri.getAuthority().equals(providerInfo.authority)) {
                                if (providerInfo.name.equalsIgnoreCase(className)) {
                                    try {
                                        Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy",
                                                Context.class,
                                                String.class);
                                        getPathStrategy.setAccessible(true);
                                        Object invoke = getPathStrategy.invoke(null, context, uri.getAuthority());
                                        if (invoke != null) {
                                            String pathStrategyStringClass = FileProvider.class.getName() + "$PathStrategy";
                                            Class<?> pathStrategy = Class.forName(pathStrategyStringClass);
                                            Method getFileForUri = pathStrategy.getDeclaredMethod("getFileForUri", Uri.class);
                                            getFileForUri.setAccessible(true);
                                            Object invoke1 = getFileForUri.invoke(invoke, uri);
                                            if (invoke1 instanceof File) {
                                                return ((File) invoke1).getAbsolutePath();
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After the first provider with a matching authority, the rest of
                                // this package's providers are skipped, whether or not it was a
                                // FileProvider. Other packages are still scanned.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means no matching FileProvider resolved the Uri or the reflection failed.
        return null;
    }
}
