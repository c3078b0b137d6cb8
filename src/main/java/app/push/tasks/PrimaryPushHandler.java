/*
 * Reacts to push framework callbacks for one push type, passing 11 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent reports every event, opens the page from
 * createPrimaryPushIntent for events 3 and 8, and on event 4 counts the push through
 * updateLastContent. It then flushes the reports. Before a push is shown, onPrePush fills the
 * summary template from the content info in place. The template gets either a capped day count or
 * a new file count, chosen by the test_group_id extra, and the push moment is then stored.
 * onParamGet hands those values and today's counters to a PushEventCallback.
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
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

import java.util.Locale;

public class PrimaryPushHandler extends BadgePushHandler {

    String tag = PrimaryPushHandler.class.getSimpleName();

    public PrimaryPushHandler() {
        super(11);
    }

    @Override
    public void onEvent(int scene, int event, PushData data) {
        super.onEvent(scene, event, data);
        FileLog.logInfo(this.toString(), "handleEvent " + scene + " " + event);

        // Reported for every event before the switch.
        SoftUseUploadController.reportCount(37472, false);

        switch (event) {
            case 2:
                // The extra report is sent only once PushManager.getCloseCount for this handler's
                // getId() is 2 or more.
                if (PushManager.getCloseCount(getId()) >= 2) {
                    SoftUseUploadController.reportCount(37369, false);
                }
                break;
            case 8:
                SoftUseUploadController.reportCount(37357, false);
                // falls through: also opens the target page
            case 3:
                Intent intent = PushIntentFactory.createPrimaryPushIntent();
                // The intent is passed straight to startActivity, with no null check.
                AppContext.context.startActivity(intent);
                SoftUseUploadController.reportCount(37356, false);
                SoftUseUploadController.reportCount(37357, false);
                break;
            case 4:
                updateLastContent(data);
                SoftUseUploadController.reportCount(37355, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37353, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37354, false);
                SoftUseUploadController.reportCount(37357, false);
                break;
            default:
                break;
        }

        // Runs after the switch for every event code, sending the reports made above.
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

        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseFlPushCountToday();

        lastContent = content;
    }

    @Override
    public void onPrePush(PushData data) {
        super.onPrePush(data);
        // The summary field of this object is overwritten, so the formatted text replaces the
        // template on the data that is passed in.
        final ContentInfoForPush.ContentInfo contentInfo = data.getContentInfo().contentInfo;
        int test_group_id = 0;
        try {
            // A missing or non-numeric extra throws, is logged, and leaves 0, which takes the
            // first branch below.
            test_group_id = Integer.parseInt(contentInfo.extras.get("test_group_id"));
        } catch (Exception e) {
            FileLog.logError(tag, e.toString());
        }
        if (test_group_id != 2) {
            int days = PushReminderHelper.getDaysSinceFileBackupOperation();
            // Caps the value at 99: 150 days becomes 99, while 12 stays 12.
            if (days > 99) {
                days = 99;
            }
            // The summary is used as a format template with the day count as its one argument,
            // formatted for the default locale.
            contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, days);
        } else {
            // Only group 2 fills the same template with the new file count instead of days.
            contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getNewAdditionFileCount());
        }

        FileLog.logInfo(this.toString(), "onPrePush " + test_group_id + " " + contentInfo.summary);
        // Stamped last, after the summary is built, on every pre-push.
        PushReminderHelper.setFileBackupPushMoment(System.currentTimeMillis());
    }

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        FileLog.logInfo(this.toString(), "onParamGet " + scene);
        // Each value goes to the callback as a decimal string made by String.valueOf.
        callback.onActionWithData(1100006, String.valueOf(PushReminderHelper.getDaysSinceFileBackupOperation()));
        callback.onActionWithData(1100007, String.valueOf(PushReminderHelper.getDaysSinceFileBackupPush()));
        callback.onActionWithData(1100008, String.valueOf(PushReminderHelper.getNewAdditionFileCount()));
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
        callback.onActionWithData(40003, String.valueOf(PushReminderHelper.getFlPushCountToday()));
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.createPrimaryPushIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
