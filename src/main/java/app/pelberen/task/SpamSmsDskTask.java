/*
 * Checks spam SMS only when the contact permission has been checked, or when the permission-check
 * limit says to skip the check. needHandle comes from refreshing the SmsCleanupHelper cache, which
 * is allowed only 30 minutes after the stored time. The cached count is read whenever the
 * permission test passes and is sent as data.
 */
package app.pelberen.task;

import app.AppContext;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import sms.cleanup.SmsCleanupHelper;

public class SpamSmsDskTask extends DskTask {

    public SpamSmsDskTask() {
        super(DskTaskIds.TASK_ID_SPAM_SMS);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        FileLog.logInfo(toString(), "run");
        if (listener == null) {
            throw new NullPointerException("SpamSmsDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_SPAM_SMS);
        boolean needHandle = false;
        // When both conditions are false, the result is code 0 with data 0, and the SMS cache is
        // not touched.
        boolean permissionGranted = ContactPermissionHelper.isContactPermissionChecked() || PermissionCheckLimit.shouldNotCheckAndRunLimit();
        int dangerousSmsCount = 0;
        if (permissionGranted) {
            long lastSmsDangerTime = SharedPrefsSettings.getInstance().getLong("D_L_T_M_C_S_S", 0l);
            long nextDeleteRepeatContactTime = lastSmsDangerTime + 1000 * 60 * 30;
            // Within 30 minutes of the stored time the cache is not refreshed and needHandle stays
            // false. The count is still read below.
            if (nextDeleteRepeatContactTime < System.currentTimeMillis()) {
                needHandle = SmsCleanupHelper.onStart().refreshCache(AppContext.context);
            }
            // The count is read after any refresh, so it reflects the refreshed cache when one
            // ran.
            dangerousSmsCount = SmsCleanupHelper.onStart().getCacheCount(AppContext.context);
        } else {
            FileLog.logInfo(toString(), "dialog not confirmed");
        }

        listener.onResult(DskTaskIds.TASK_ID_SPAM_SMS, toResultCode(needHandle), dangerousSmsCount);
    }

}
