/*
 * Handles the push whose id is 27 in the same shape as ApkCleanPushHandler. Events 3 and 8 open
 * the screen from PushIntentFactory.createCallIdentIntent, event 4 raises daily counters through
 * recordContent, and every event ends with an immediate upload of the reported counts. Parameter
 * queries get the phone permission flag, two daily counts, the days since the last such push and a
 * call count. onPrePush adds nothing to the display; it only stamps the push time after the base
 * preparation.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import app.push.intent.PushEventCallback;

public class CallIdentPushHandler extends BadgePushHandler {
    String tag = CallIdentPushHandler.class.getSimpleName();

    private String lastContent = "";

    public CallIdentPushHandler() {
        super(27);
    }

    @Override
    public void onEvent(int actionId, int eventId, PushData pushData) {
        // This clears the badge state on events 3, 6 and 8 before this class's own handling runs.
        super.onEvent(actionId, eventId, pushData);

        FileLog.logInfo(tag, "handleEvent "+actionId+" "+eventId);

        switch (eventId) {
            case 3:
            case 8:
            {
                Intent intent = PushIntentFactory.createCallIdentIntent();
                AppContext.context.startActivity(intent);

                SoftUseUploadController.reportCount(38099, false);
                SoftUseUploadController.reportCount(38100, false);
                break;
            }
            case 4:
                recordContent(pushData);

                SoftUseUploadController.reportCount(38096, false);
                SoftUseUploadController.reportCount(38097, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(38095, false);
                SoftUseUploadController.reportCount(38097, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(38098, false);
                SoftUseUploadController.reportCount(38100, false);
                break;
            default:
                break;
        }
        SoftUseUploadManager.uploadImmediately();
    }

    @Override
    public void onParamGet(int actionId, PushEventCallback callback, Intent intent) {
        FileLog.logInfo(toString(), "onParamGet "+actionId);
        // The permission result is sent as "1" when granted and "0" otherwise. Every other value
        // is a count sent as a decimal string.
        callback.onActionWithData(
                2700006, String.valueOf
                (PushReminderHelper.isPhonePermissionGranted() ? 1 : 0)
        );
        callback.onActionWithData(
                40011, String.valueOf
                (PushReminderHelper.getCallIdentPushCountToday()));
        callback.onActionWithData(
                40002, String.valueOf
                (PushReminderHelper.getOnBkPushCountToday()));
        callback.onActionWithData(
                2700007, String.valueOf
                (PushReminderHelper.getDaysSinceCallIdentPush()));
        callback.onActionWithData(
                2700008, String.valueOf
                (PushReminderHelper.getCallIdentPushCallNum()));
    }

    /**
     * Counts a push on both the background total and the call-ident total, but only when its
     * content differs from the last counted one. A read failure is logged and still counted, with
     * lastContent set to empty.
     */
    private void recordContent(PushData pushData) {
        String content = "";
        try {
            content = pushData.getContentInfo().content;
            if (lastContent.equals(content)) {      // 同一内容的提醒只算一次推送
                return;
            }

        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseCallIdentPushCountToday();
        lastContent = content;
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        // The base preparation runs first: it turns the toast off, installs the PendingIntent from
        // getPendingIntent and enables the badge aliases.
        super.onPrePush(pushData);

        // The value is stored with System.currentTimeMillis, so it is in epoch milliseconds.
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_CALL_IDENT_PUSH_MOMENT",
                System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent notificationIntent = PushIntentFactory.createCallIdentIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any matching PendingIntent and cancels
        // the one an older notification holds.
        return PendingIntent.getActivity(AppContext.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
