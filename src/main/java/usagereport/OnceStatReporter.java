/*
 * Reports one of two use counts on the first call only: 37968 when the account is logged in and
 * VIP, otherwise 37969.
 */
package usagereport;

import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import storage.StorageManager2;

/**
 * Reports the launch statistic once per process.
 *
 */
public class OnceStatReporter {

    private static boolean reported;   // 是否已经发送了统计
    
    public static void reportOnce() {
        if (!reported) {
            if (AccountApiProvider.getAccount().isLogined() 
                    && StorageManager2.getInstance().isVip()) {
                SoftUseUploadController
                        .reportCount(37968,
                                false);
            } else {
                SoftUseUploadController.reportCount(
                        37969, false);
            }
            // The flag is set after either report, so a first call made as non-VIP blocks the VIP
            // count for the rest of the process.
            reported = true;
        }
    }
    
}
