package filecheck;

import android.text.TextUtils;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

import uniqueid.DownloadNotifier;

/**
 * Backup state of files: a local file is backed up when the cloud file list (as FileOperateRepo
 * last loaded it) holds a file with the same content id.
 */
public class FileCheckHelper {

    /**
     * @return the cloud file with the content id of the local file, or null when it has not been
     *         backed up (or the cloud list is not loaded)
     */
    public static CloudFileInfo findCloudFile(LocalFileInfo localFile) {
        if (localFile == null) {
            return null;
        }
        String uniqueId = localFile.uniqueId;
        if (StringUtil.isBlank(uniqueId)) {
            uniqueId = DownloadNotifier.getInstance().getUniqueId(localFile);
        }
        return findByUniqueId(uniqueId);
    }

    /**
     * Whether the local file is backed up in the cloud.
     */
    public static boolean isBackedUp(LocalFileInfo localFile) {
        return findCloudFile(localFile) != null;
    }

    /**
     * Whether the cloud file is still in the cloud file list, i.e. its content is backed up.
     */
    public static boolean isBackedUp(CloudFileInfo cloudFile) {
        return cloudFile != null && findByUniqueId(cloudFile.uniqueID) != null;
    }

    private static CloudFileInfo findByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        ArrayList<CloudFileInfo> cloudFiles = FileOperateRepo.getInstance().getAllFiles();
        if (cloudFiles == null) {
            return null;
        }
        for (CloudFileInfo cloudFile : cloudFiles) {
            if (cloudFile != null && uniqueId.equals(cloudFile.uniqueID)) {
                return cloudFile;
            }
        }
        return null;
    }
}
