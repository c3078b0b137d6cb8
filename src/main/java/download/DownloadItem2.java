/*
 * Holds one CloudFileInfo with its transfer state, progress and a checked flag; this is what the
 * download lists, the persisted caches and the posted events carry. Its equals decides duplicates
 * for list.contains and list.remove in DownloadListHelper. Only items whose fileInfo belong values
 * are both 1 or both 2 can match. Two separate items for the same file with any other belong value
 * never count as equal.
 */
package download;

import androidx.annotation.Nullable;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

public class DownloadItem2 {

    public CloudFileInfo fileInfo;

    public TransferState state = TransferState.UNKNOWN;

    /**
     * Only raised by the progress callbacks, which ignore values that are not above the current
     * one.
     */
    public float progress = 0;

    public boolean checked;

    public static ArrayList<CloudFileInfo> toFileInfoList(ArrayList<DownloadItem2> graphList) {
        ArrayList<CloudFileInfo> list = new ArrayList<>();
        for (DownloadItem2 cloudDisk : graphList) {
            list.add(cloudDisk.fileInfo);
        }
        return list;
    }

    public DownloadItem2(CloudFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Leaves fileInfo null; the restore methods drop such items after loading them.
     */
    public DownloadItem2() {
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof DownloadItem2)) return false;
        if (fileInfo == null || ((DownloadItem2) obj).fileInfo == null) return false;

        //belong 为 1 时按分享请求和文件信息比较
        if (fileInfo.belong == 1 && ((DownloadItem2) obj).fileInfo.belong == 1) {
            boolean reqa = fileInfo != null && fileInfo.shareRequestItem != null;
            DownloadItem2 other = (DownloadItem2) obj;
            boolean reqb = other.fileInfo != null && other.fileInfo.shareRequestItem != null;

            // A share request on exactly one side means the items are unequal; otherwise the
            // labels, when present, and the file infos must match.
            if (reqa) {
                if (!reqb) return false;
                return fileInfo.shareRequestItem.label.equals(other.fileInfo.shareRequestItem.label) && fileInfo.equals(other.fileInfo);
            } else {
                if (reqb || fileInfo == null) return false;
                return fileInfo.equals(other.fileInfo);
            }
        }

        //belong 为 2 时按 APK 扩展信息比较
        if (fileInfo.belong == 2 && ((DownloadItem2) obj).fileInfo.belong == 2) {
            return fileInfo.apkExt != null && ((DownloadItem2) obj).fileInfo.apkExt != null &&
                    StringUtil.isStringEqual(fileInfo.apkExt.token, ((DownloadItem2) obj).fileInfo.apkExt.token) &&
                    StringUtil.isStringEqual(fileInfo.apkExt.appId, ((DownloadItem2) obj).fileInfo.apkExt.appId) &&
                    StringUtil.isStringEqual(fileInfo.apkExt.label, ((DownloadItem2) obj).fileInfo.apkExt.label);
        }

        // Mixed belong values, or a belong other than 1 or 2, never match.
        return false;
    }
}
