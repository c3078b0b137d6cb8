/*
 * Sends usage reports that describe the user's cloud VIP state.
 */
package file;

import app.report2.SoftUseUploadController;
import storage.StorageInfo;

/**
 * vip状态上报
 */
public class FileVipReporter {
    public static void reportVipState(StorageInfo storageInfo){
        if (storageInfo == null) {
            return;
        }
        // Any level other than NORMAL counts as VIP.
        boolean isVip = storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL;

        int res = 1;
        if (isVip) {
           // vip用户
            SoftUseUploadController.reportCount(36250, false);
        } else {
           // 非vip用户
            SoftUseUploadController.reportCount(36251, false);
            res = 0;
        }
        // Sent after either count: res is 1 for VIP and 0 otherwise, paired with the current
        // storage value.
        SoftUseUploadController.reportStringParams(36249, false, String.valueOf(res), String.valueOf(storageInfo.currentStorage));
    }
}
