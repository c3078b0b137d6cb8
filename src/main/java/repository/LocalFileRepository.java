package repository;

import android.text.TextUtils;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uniqueid.DownloadNotifier;

/**
 * Turns what the pages hand to the backup and download managers (one file, a list or array of
 * them, or paths) into the file lists those managers work on, and drops local files that are
 * already in the cloud.
 */
public class LocalFileRepository {

    private LocalFileRepository() {
    }

    /**
     * The local files in data: a LocalFileInfo, a path (String), a File, or a collection or array
     * of these. Paths that name no readable, non-empty file and objects of other kinds are left
     * out. Never null.
     */
    public static <T> List<LocalFileInfo> getFilesFor(T data) {
        List<LocalFileInfo> files = new ArrayList<>();
        addLocalFiles(data, files);
        return files;
    }

    /**
     * The cloud files in data: a CloudFileInfo, or a collection or array of them. Objects of
     * other kinds are left out. Never null.
     */
    public static <T> List<CloudFileInfo> loadFilesFor(T data) {
        List<CloudFileInfo> files = new ArrayList<>();
        addCloudFiles(data, files);
        return files;
    }

    /**
     * The files of localFiles that are not yet in the cloud folder cloudFolderName: a file is left
     * out when the cloud file list (as FileOperateRepo last loaded it) holds a file with the same
     * content id in that folder. An empty folder name means no folder is set, and then a copy in
     * any folder counts. Never null.
     */
    public static List<LocalFileInfo> getFilesNotOnCloud(List<LocalFileInfo> localFiles, String cloudFolderName) {
        List<LocalFileInfo> result = new ArrayList<>();
        if (localFiles == null) {
            return result;
        }
        ArrayList<CloudFileInfo> cloudFiles = FileOperateRepo.getInstance().getAllFiles();
        for (LocalFileInfo localFile : localFiles) {
            if (localFile != null && !isInCloud(localFile, cloudFolderName, cloudFiles)) {
                result.add(localFile);
            }
        }
        return result;
    }

    private static boolean isInCloud(LocalFileInfo localFile, String cloudFolderName, List<CloudFileInfo> cloudFiles) {
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            return false;
        }
        String uniqueId = localFile.uniqueId;
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = DownloadNotifier.getInstance().getUniqueId(localFile);
        }
        if (TextUtils.isEmpty(uniqueId)) {
            return false;
        }
        for (CloudFileInfo cloudFile : cloudFiles) {
            if (cloudFile != null && uniqueId.equals(cloudFile.uniqueID)
                    && (TextUtils.isEmpty(cloudFolderName) || cloudFolderName.equals(cloudFile.prefix))) {
                return true;
            }
        }
        return false;
    }

    private static void addLocalFiles(Object data, List<LocalFileInfo> files) {
        if (data == null) {
            return;
        }
        if (data instanceof LocalFileInfo) {
            files.add((LocalFileInfo) data);
        } else if (data instanceof String) {
            LocalFileInfo info = LocalFileInfo.fromPath((String) data);
            if (info != null) {
                files.add(info);
            }
        } else if (data instanceof File) {
            LocalFileInfo info = LocalFileInfo.fromPath(((File) data).getAbsolutePath());
            if (info != null) {
                files.add(info);
            }
        } else if (data instanceof Collection) {
            for (Object item : (Collection<?>) data) {
                addLocalFiles(item, files);
            }
        } else if (data instanceof Object[]) {
            for (Object item : (Object[]) data) {
                addLocalFiles(item, files);
            }
        }
    }

    private static void addCloudFiles(Object data, List<CloudFileInfo> files) {
        if (data == null) {
            return;
        }
        if (data instanceof CloudFileInfo) {
            files.add((CloudFileInfo) data);
        } else if (data instanceof Collection) {
            for (Object item : (Collection<?>) data) {
                addCloudFiles(item, files);
            }
        } else if (data instanceof Object[]) {
            for (Object item : (Object[]) data) {
                addCloudFiles(item, files);
            }
        }
    }
}
