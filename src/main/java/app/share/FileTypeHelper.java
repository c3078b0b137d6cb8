package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.AppContext;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File type checks and the ways a local file is opened, shared or shown: the documents the X5
 * viewer shows, the packages handed to the installer, MIME types and content uris for sharing.
 */
public class FileTypeHelper {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * @return the MIME type of the file from its extension, or null when the type is unknown
     */
    public static String getMimeType(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        if ("apk".equals(extension)) {
            return APK_MIME_TYPE;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Uri under which another app can read the file: the app's file provider uri, or the file uri
     * where the provider does not serve the file's folder. The type is the one the uri is shared
     * with and does not change the uri.
     */
    public static Uri getUri(Context context, String mimeType, File file) {
        if (file == null) {
            return null;
        }
        Context ctx = context != null ? context : AppContext.context;
        if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Whether the X5 viewer shows the file: word, spreadsheet, presentation, pdf and text files.
     */
    public static boolean isDocument(String path) {
        return !TextUtils.isEmpty(path) && FileExtensions.isDocument(path);
    }

    /**
     * Whether the file is opened by handing it to the system, i.e. an installation package.
     */
    public static boolean isTencentFile(String path) {
        return !TextUtils.isEmpty(path) && FileExtensions.isApk(path);
    }

    /**
     * Hands the file to the app that views its type (the installer for a package).
     */
    public static void openTencentFile(String path) {
        Context context = AppContext.context;
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        String mimeType = getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, mimeType, file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the name of the file without its folder and its last extension, or null for no path
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getFileName(new File(path));
    }

    /**
     * @return the name of the file without its last extension, or null for no file
     */
    public static String getFileName(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Whether the file is on disk in full, so it can be converted: an existing, non-empty file.
     */
    public static boolean isFileReady(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * @return when the file was last opened (its last access time, or where the system keeps none,
     *         its last change) in ms, or 0 when the file is missing
     */
    public static long getLastOpenTime(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                long accessed = attributes.lastAccessTime().toMillis();
                if (accessed > 0) {
                    return accessed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.lastModified();
    }

    /**
     * @return the files whose path is not among the given paths
     */
    public static List<LocalFileInfo> excludeFiles(List<LocalFileInfo> files, List<String> paths) {
        List<LocalFileInfo> result = new ArrayList<LocalFileInfo>();
        if (files == null) {
            return result;
        }
        Set<String> excluded = paths == null ? new HashSet<String>() : new HashSet<String>(paths);
        for (LocalFileInfo file : files) {
            if (file != null && !excluded.contains(file.path)) {
                result.add(file);
            }
        }
        return result;
    }
}
