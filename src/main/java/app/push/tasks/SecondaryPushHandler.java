/*
 * Reacts to push framework callbacks for one push type, passing 10 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent reports every event, opens the page from
 * createSecondaryPushIntent for events 3 and 8, and on event 4 counts the push through
 * updateLastContent. For new content, that method also stores the arrange-check push moment.
 * onPrePush picks one of three sizes by the test_group_id extra and formats it into the summary
 * template. onParamGet passes all three sizes, a day count and today's counters to a
 * PushEventCallback. canPush only defers to the base.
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

public class SecondaryPushHandler extends BadgePushHandler {
    String tag = SecondaryPushHandler.class.getSimpleName();

    public SecondaryPushHandler() {
        super(10);
    }

    @Override
    public void onEvent(int scene, int event, PushData data) {
        super.onEvent(scene, event, data);
        FileLog.logInfo(tag, "handleEvent " + scene + " " + event);

        // Reported for every event before the switch, so it counts calls to onEvent.
        SoftUseUploadController.reportCount(37474, false);
        switch (event) {
            case 2:
                // The extra report is sent only once PushManager.getCloseCount for this handler's
                // getId() is 2 or more.
                if (PushManager.getCloseCount(getId()) >= 2) {
                    SoftUseUploadController.reportCount(37368, false);
                }
                break;
            case 8:
                SoftUseUploadController.reportCount(37367, false);
                // falls through: also opens the target page
            case 3:
                Intent intent = PushIntentFactory.createSecondaryPushIntent();
                // The intent is passed straight to startActivity, with no null check.
                AppContext.context.startActivity(intent);
                SoftUseUploadController.reportCount(37366, false);
                SoftUseUploadController.reportCount(37367, false);
                break;
            case 4:
                updateLastContent(data);
                SoftUseUploadController.reportCount(37365, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37363, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37364, false);
                SoftUseUploadController.reportCount(37367, false);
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

            // Content equal to the last counted value is a repeat, so the counters and the moment
            // below are left alone.
            if (lastContent.equals(content)) {
                return;
            }
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseFlPushCountToday();
        // Only new content records this moment, together with the two counters above.
        PushReminderHelper.setArrangeCheckFilePushMoment(System.currentTimeMillis());
        lastContent = content;
    }

    @Override
    public void onPrePush(PushData data) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(data);
        final ContentInfoForPush.ContentInfo contentInfo = data.getContentInfo().contentInfo;

        int test_group_id = 0;
        try {
            // A missing or non-numeric extra throws, is logged, and leaves 0, which falls to the
            // default case.
            test_group_id = Integer.parseInt(contentInfo.extras.get("test_group_id"));
        } catch (Exception e) {

            FileLog.logError(tag, e.toString());
        }

        // Groups 1, 2 and 3 each fill the summary template with a different size, formatted for
        // the default locale. Any other value, including 0 from a failed parse, leaves the summary
        // as it arrived.
        switch (test_group_id) {
            case 1:
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getPushNewAddBigFileSize());
                break;
            case 2:
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getCleanPushNewAddExpireFileSize());
                break;
            case 3:
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getCleanPushNewAddRubbishFileSize());
                break;
            default:
                break;

        }
    }

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        FileLog.logInfo(tag, "onParamGet " + scene);
        // Each value goes to the callback as a decimal string made by String.valueOf.
        callback.onActionWithData(1000006, String.valueOf(PushReminderHelper.getPushNewAddBigFileSize()));
        callback.onActionWithData(1000007, String.valueOf(PushReminderHelper.getCleanPushNewAddExpireFileSize()));
        callback.onActionWithData(1000008, String.valueOf(PushReminderHelper.getCleanPushNewAddRubbishFileSize()));
        callback.onActionWithData(1000009, String.valueOf(PushReminderHelper.getDaysSinceArrangeCheckFilePush()));
        callback.onActionWithData(40003, String.valueOf(PushReminderHelper.getFlPushCountToday()));
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        FileLog.logInfo(tag, "getNotificationPendingIntent ");
        Intent intent = PushIntentFactory.createSecondaryPushIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public boolean canPush() {
        // Adds nothing to the base check; the result is whatever BadgePushHandler decides.
        return super.canPush();
    }
}
