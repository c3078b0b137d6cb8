/*
 * Holds one upload task: the local file, its task id, and mutable transfer fields that start as
 * UNKNOWN state, zero progress, not paused and not completed. Equality depends on the file's
 * belong value. Two belong 2 items match by package name, app name and version. Two belong 1 items
 * match by extra label and file info. Any other pairing is unequal unless both references are the
 * same object.
 */
package app.upload;

import androidx.annotation.Nullable;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

public class UploadFileItem {

    public UploadFileItem(LocalFileInfo fileInfo, String taskId) {
        this.fileInfo = fileInfo;
        this.taskId = taskId;
    }

    public String taskId;
    public LocalFileInfo fileInfo;// the task file that need to upload

    public TransferState state = TransferState.UNKNOWN;
    public float progress = 0f;
    public boolean paused = false;
    public String remotePath;
    public boolean completed;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UploadFileItem)) {
            return false;
        }

        // For belong 2, only these three strings count, and other file fields are ignored.
        if (fileInfo.belong == 2 && ((UploadFileItem) obj).fileInfo.belong == 2) {
            String packageName1 = fileInfo.packageName;
            String packageName2 = ((UploadFileItem) obj).fileInfo.packageName;

            String version1 = fileInfo.version;
            String version2 = ((UploadFileItem) obj).fileInfo.version;

            String appName1 = fileInfo.appName;
            String appName2 = ((UploadFileItem) obj).fileInfo.appName;
            return (StringUtil.isStringEqual(packageName1, packageName2)) && (StringUtil.isStringEqual(appName1, appName2))
                && (StringUtil.isStringEqual(version1, version2));
        }

        if (fileInfo.belong == 1 && ((UploadFileItem) obj).fileInfo.belong == 1) {
            UploadFileItem item1 = this;
            UploadFileItem item2 = (UploadFileItem) obj;

            boolean hasExtra1 = item1 != null && item1.fileInfo != null && item1.fileInfo.extra != null;
            boolean hasExtra2 =
                item2 != null && item2.fileInfo != null && item2.fileInfo.extra != null;

            // Both items must agree on having extra data. Example: a belong 1 item with extra and
            // one without are unequal, even when their file info matches.
            if (hasExtra1) {
                if (hasExtra2) {
                    return item1.fileInfo.extra.label.equals(item2.fileInfo.extra.label) &&
                            item1.fileInfo.equals(item2.fileInfo);
                } else {
                    return false;
                }
            } else {
                if (hasExtra2) {
                    return false;
                } else {
                    return item1.fileInfo.equals(item2.fileInfo);
                }
            }

        }
        // Mixed belong values, or any value other than 1 or 2, end here as unequal.
        return false;
    }

    @Override
    public int hashCode() {
        if (fileInfo == null) {
            return 0;
        }
        // Must agree with equals: belong 1 items compare by fileInfo, others only by belong.
        if (fileInfo.belong == 1) {
            return fileInfo.hashCode();
        }
        return fileInfo.belong;
    }
}
