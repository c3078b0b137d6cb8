/*
 * Builds file model objects. Two methods turn a path, or a record's url, into a LocalFileInfo
 * tagged from = 4, with its time and size read from disk. A third wraps a cloud ItemDetail into a
 * CloudFileInfo that carries its count and label in a FileExtra.
 */
package file.localpath;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemDetail;
import app.cloud.model.ItemInfo;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import uniqueid.DownloadNotifier;

import java.io.File;

/**
 * 构建本地文件对象
 */
public class LocalFileFactory {

    public static LocalFileInfo createLocalFileInfo(String path) {
        File file = new File(path);
        String mPath = file.getAbsolutePath();
        LocalFileInfo localFile = new LocalFileInfo();
        localFile.from = 4;
        localFile.path = mPath;
        localFile.name = file.getName();
        // For a missing file, lastModified and length return 0 instead of throwing.
        localFile.time = file.lastModified();
        localFile.size = file.length();
        // The unique id is computed last, after path, name, time and size are already set on the
        // object passed in.
        localFile.uniqueId = DownloadNotifier.getInstance().getUniqueId(localFile);
        return localFile;
    }


    public static LocalFileInfo createLocalFileInfoFromRecord(ItemInfo item) {
        File file = new File(item.url);
        String mPath = file.getAbsolutePath();
        LocalFileInfo localFile = new LocalFileInfo();
        localFile.from = 4;
        localFile.path = mPath;
        // The name comes from item.id, not from the file name in item.url.
        localFile.name = item.id;
        localFile.time = file.lastModified();
        localFile.size = file.length();
        localFile.uniqueId = DownloadNotifier.getInstance().getUniqueId(localFile);
        return localFile;
    }

    public static CloudFileInfo toCloudFileInfo(ItemDetail detail) {
        CloudFileInfo info = new CloudFileInfo(detail.item);
        FileExtra extra = new FileExtra();
        extra.count = detail.count;
        extra.label = detail.label;
        info.shareRequestItem = extra;
        return info;
    }
}
