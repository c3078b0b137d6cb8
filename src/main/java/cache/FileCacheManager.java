package cache;

import android.text.TextUtils;

import app.cloud.model.ItemInfo;
import app.cloud.model.TripleTextRecord;
import app.upload.UploadFileItem;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;

import java.io.File;
import java.util.List;

/**
 * Remembers, per local file path, where a file came from (the app or feature that made it: app
 * name, package name, version) and its preview url, so that the cloud records built for the file
 * when it is uploaded carry that origin. The entries are kept in NewFileCacheStore under one key,
 * so they outlive the process.
 */
public class FileCacheManager {

    private static final String KEY_FILE_ORIGINS = "KEY_SAVE_FILE_ORIGIN_LIST";

    /**
     * Origin of one file, stored as JSON.
     */
    static class FileOrigin {
        String path;
        String appName;
        String packageName;
        String version;
        String previewUrl;

        @Override
        public boolean equals(Object obj) {
            return obj instanceof FileOrigin && TextUtils.equals(path, ((FileOrigin) obj).path);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

    /**
     * Remembers the file with the given app (or feature) name as its origin.
     */
    public static void save(LocalFileInfo fileInfo, String appName) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.path)) {
            return;
        }
        FileOrigin origin = toOrigin(fileInfo);
        origin.appName = appName;
        NewFileCacheStore.getInstance().update(KEY_FILE_ORIGINS, origin);
    }

    /**
     * Remembers the origin the file of an upload task carries. A file without any origin field
     * leaves the cache as it is.
     */
    public static void cacheItem(UploadFileItem item) {
        if (item == null || item.fileInfo == null || TextUtils.isEmpty(item.fileInfo.path)) {
            return;
        }
        FileOrigin origin = toOrigin(item.fileInfo);
        if (TextUtils.isEmpty(origin.appName) && TextUtils.isEmpty(origin.packageName)
                && TextUtils.isEmpty(origin.version) && TextUtils.isEmpty(origin.previewUrl)) {
            return;
        }
        NewFileCacheStore.getInstance().update(KEY_FILE_ORIGINS, origin);
    }

    /**
     * Fills the origin fields the file lacks from what is remembered for its path. A file's origin
     * is the same for every task, so taskId does not narrow the lookup.
     */
    public static void processLocalFile(LocalFileInfo fileInfo, String taskId) {
        if (fileInfo == null) {
            return;
        }
        FileOrigin origin = find(fileInfo.path);
        if (origin == null) {
            return;
        }
        if (TextUtils.isEmpty(fileInfo.appName)) {
            fileInfo.appName = origin.appName;
        }
        if (TextUtils.isEmpty(fileInfo.packageName)) {
            fileInfo.packageName = origin.packageName;
        }
        if (TextUtils.isEmpty(fileInfo.version)) {
            fileInfo.version = origin.version;
        }
        if (TextUtils.isEmpty(fileInfo.previewUrl)) {
            fileInfo.previewUrl = origin.previewUrl;
        }
    }

    /**
     * Puts the remembered origin of the record's file (url is its directory, id its name) into
     * the record: extInfo gets version, app name and package name as FileRecordMapper maps them,
     * tag the preview url. A record whose file has no remembered origin is left as it is.
     */
    public static void processRecord(ItemInfo record) {
        if (record == null) {
            return;
        }
        FileOrigin origin = find(record.url + File.separator + record.id);
        if (origin == null) {
            return;
        }
        TripleTextRecord extInfo = new TripleTextRecord();
        extInfo.appId = nullToEmpty(origin.version);
        extInfo.label = nullToEmpty(origin.appName);
        extInfo.token = nullToEmpty(origin.packageName);
        record.extInfo = extInfo;
        if (!TextUtils.isEmpty(origin.previewUrl)) {
            record.tag = origin.previewUrl;
        }
    }

    /**
     * Gives an item without origin the one of the same file in the cloud list (same name and
     * SHA-1), or else the one remembered locally for its path.
     */
    public static void applyLocalInfo(ItemInfo item, List<CloudFileInfo> cloudFileInfoList) {
        if (item == null || item.extInfo != null) {
            return;
        }
        if (cloudFileInfoList != null) {
            for (CloudFileInfo cloudFile : cloudFileInfoList) {
                if (cloudFile != null && cloudFile.apkExt != null
                        && TextUtils.equals(cloudFile.filename, item.id)
                        && TextUtils.equals(cloudFile.sha, item.title)) {
                    item.extInfo = cloudFile.apkExt;
                    if (TextUtils.isEmpty(item.tag)) {
                        item.tag = nullToEmpty(cloudFile.previewUrl);
                    }
                    return;
                }
            }
        }
        processRecord(item);
    }

    private static FileOrigin toOrigin(LocalFileInfo fileInfo) {
        FileOrigin origin = new FileOrigin();
        origin.path = fileInfo.path;
        origin.appName = fileInfo.appName;
        origin.packageName = fileInfo.packageName;
        origin.version = fileInfo.version;
        origin.previewUrl = fileInfo.previewUrl;
        return origin;
    }

    private static FileOrigin find(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        List<FileOrigin> origins = NewFileCacheStore.getInstance().loadList(KEY_FILE_ORIGINS, FileOrigin.class);
        for (FileOrigin origin : origins) {
            if (origin != null && path.equals(origin.path)) {
                return origin;
            }
        }
        return null;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
