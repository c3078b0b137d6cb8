/*
 * Background startup task that logs a marker, then has ContactCache load local contact change
 * detail with arguments false and 0L.
 */
package app.startup.task;

import app.contacts2.ContactCache;
import com.tencent.wscl.wslib.platform.FileLog;

public class ContactChangeRefreshTask implements Runnable {
    public static final String TAG = "n";

    @Override
    public void run() {
        // 刷新本地通讯录变化
        FileLog.logInfo(TAG, "going to refresh localContactChange");
        ContactCache.getInstance().loadLocalChangeDetail(false, 0L);
    }
}
