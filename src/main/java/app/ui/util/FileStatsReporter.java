/*
 * Reports up to three independent counts: one when the stored cloud-file flag is set, one when the
 * account is logged in, and one when the stored local-file flag is set; a missing flag reads as
 * false.
 */
package app.ui.util;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import app.report2.SoftUseUploadController;
import account.AccountApiProvider;

public class FileStatsReporter {

    public static void reportFileFlags() {
        //是否有云端文件
        if (PreferenceStore.getInstance().getBoolean("CLOUD_HAS_ANY_FILE", false)) {
            SoftUseUploadController.reportCount(37188, false);
        }
        // 是否登陆
        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(37189, false);
        }
        //是否有本地文件
        if (PreferenceStore.getInstance().getBoolean("LOCAL_HAS_ANY_FILE", false)) {
            SoftUseUploadController.reportCount(37190, false);
        }
    }
}
