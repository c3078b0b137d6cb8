/*
 * Records how recently a package was seen with a given behavior type, reports that age, and keeps
 * the table trimmed to a seven-day window. report first looks for a stored row for the same
 * package and type that is inside the window. If one exists, it refreshes that row's time and
 * sends the age in whole days; otherwise it stores the record. In both cases it then deletes rows
 * older than the window.
 */
package report2;

import account.AccountInfo2;
import app.AppContext;
import garvara.BehaviorDao;
import brarero.BehaviorRecord;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;

import java.util.List;

public class BehaviorReporter {

    /**
     * 7 × 24 × 3600 = 604,800 as an int, then × 1000L = 604,800,000 ms as a long.
     */
    private static long maxAgeMillis = 7 * 24 * 3600 * 1000L;//7天

    private static long daysSinceRecord(BehaviorRecord record) {
        List<BehaviorRecord> recordList = new BehaviorDao(AppContext.context).queryByPackageAndType(record);
        if (recordList != null && recordList.size() > 0) {
            long now = System.currentTimeMillis();
            for (BehaviorRecord r : recordList) {
                long diff = now - r.insertTime;
                if (diff <= maxAgeMillis) {
                    // Integer division by 86,400,000 ms truncates to whole days: a row 3.5 days
                    // old gives 3, and one under a day gives 0. Only -1 therefore means there is
                    // no recent row.
                    return diff / 86400000;
                }
            }
        }
        return -1;
    }

    private static void cleanExpiredRecords() {
        BehaviorDao behaviorDao = new BehaviorDao(AppContext.context);
        List<BehaviorRecord> recordList = behaviorDao.queryAll();
        if (recordList != null && recordList.size() > 0) {
            long now = System.currentTimeMillis();
            for (BehaviorRecord r : recordList) {
                long diff = now - r.insertTime;
                if (diff > maxAgeMillis) {
                    behaviorDao.deleteById(String.valueOf(r.id));
                }
            }
        }
    }

    public static void report(BehaviorRecord record) {
        long days = daysSinceRecord(record);
        // The age sent is measured against the stored row before update overwrites its insertTime
        // with the record's.
        if (days != -1) {
            new BehaviorDao(AppContext.context).update(record);
            SoftUseUploadController.reportStringParams(33308, false, record.packageName, String
                    .valueOf(record.type), SharkNetworkManager.getInstance().getGuidLegacy(), AccountInfo2.getInstance().getAccount(), String.valueOf
                    (days));
        } else {
            new BehaviorDao(AppContext.context).insert(record);
        }
        cleanExpiredRecords();
    }

}
