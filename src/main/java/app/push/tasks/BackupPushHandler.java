/*
 * Reacts to push framework callbacks for one push type, passing 12 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent reports a usage count for every event, then
 * reacts to a few event codes, and ends by flushing the reports with uploadImmediately. Event 4
 * reaches updateLastContent, which for new content stores the push moment under KY_LT_P_N_R.
 * onParamGet later reads that moment back, along with today's counters, and passes values to a
 * PushEventCallback as decimal strings. lastContent is an instance field, so repeat detection
 * starts over with each new handler.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import app.share.PrefsCache;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

public class BackupPushHandler extends BadgePushHandler {


    public BackupPushHandler() {
        super(12);
    }

    @Override
    public void onEvent(int scene, int event, PushData data) {
        super.onEvent(scene, event, data);

        // Reported for every event before the switch, so it counts calls to onEvent rather than
        // any single event code.
        SoftUseUploadController.reportCount(37473, false);
        switch (event) {
            case 2:
                // The extra report is sent only once PushManager.getCloseCount for this handler's
                // getId() is 2 or more.
                if (PushManager.getCloseCount(getId()) >= 2) {
                    SoftUseUploadController.reportCount(37370, false);
                }
                break;
            case 8:
                // Event 8 adds this report and then runs every step of case 3 as well.
                SoftUseUploadController.reportCount(37362, false);
                // falls through: also opens the target page
            case 3:
                Intent intent = PushIntentFactory.createBackupPushIntent();
                // The factory may return null; then no page opens, but the time and the reports
                // below are still recorded.
                if (intent != null) {
                    AppContext.context.startActivity(intent);
                }

                recordCleanNotifyTime();
                SoftUseUploadController.reportCount(37361, false);
                SoftUseUploadController.reportCount(37362, false);
                break;
            case 4:
                updateLastContent(data);
                SoftUseUploadController.reportCount(37360, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37358, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37359, false);
                SoftUseUploadController.reportCount(37362, false);
                break;
            default:
                break;
        }

        // Runs after the switch for every event code, including those the switch ignores.
        SoftUseUploadManager.uploadImmediately();

    }

    private String lastContent = "";

    // Counts the push only once per distinct content.
    private void updateLastContent(PushData data) {
        String content = "";
        try {
            // If this read throws, content stays empty, the error is logged, and the push is still
            // counted below.
            content = data.getContentInfo().content;
            // Only the last counted value is compared: "A", "A" counts once, while "A", "B", "A"
            // counts three times.
            if (lastContent.equals(content)) {
                return;
            }

        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        recordPushNotifyTime();
        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseFlPushCountToday();

        lastContent = content;
    }

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
        // Whole days since the stored push time, plus one. A push 36 hours ago gives 1 + 1 = 2,
        // and a first call with no stored time gives 1.
        callback.onActionWithData(1200006, String.valueOf((int) ((System.currentTimeMillis() - getPushNotifyTime()) / (1000 * 24 * 3600L)) + 1));
        long lastNotifyTime = getPushNotifyTime();
        long lastOperationTime = PushReminderHelper.getFileBackupOperationMoment();
        // With no stored operation time, now is used and saved, so the file count below starts
        // from this first call.
        if (lastOperationTime == 0) {
            lastOperationTime = System.currentTimeMillis();
            PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", lastOperationTime);
        }

        // Counts from the later of the two moments; for example, a push at 1000 and an operation
        // at 5000 count from 5000.
        callback.onActionWithData(1200007, String.valueOf(PushReminderHelper.countNovelFilesSince(Math.max(lastNotifyTime, lastOperationTime))));
        callback.onActionWithData(40003, String.valueOf(PushReminderHelper.getFlPushCountToday()));
    }


    @Override
    public void onPrePush(PushData data) {
        super.onPrePush(data);
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.createBackupPushIntent();
        if (intent == null){return null;}
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void recordPushNotifyTime() {
        SharedPrefsSettings.getInstance().putLong("KY_LT_P_N_R", System.currentTimeMillis());
    }

    // Returns the stored push time, initialising it to now when missing.
    private long getPushNotifyTime() {
        long lastNotifyTime = SharedPrefsSettings.getInstance().getLong("KY_LT_P_N_R", 0L);
        if (0 == lastNotifyTime) {
            lastNotifyTime = System.currentTimeMillis();
            SharedPrefsSettings.getInstance().putLong("KY_LT_P_N_R", System.currentTimeMillis());
        }
        return lastNotifyTime;
    }

    private void recordCleanNotifyTime() {
        // Written only when the page is opened from onEvent; nothing in this class reads
        // KY_LT_C_N_R back.
        SharedPrefsSettings.getInstance().putLong("KY_LT_C_N_R", System.currentTimeMillis());
    }
}
