/*
 * Reacts to push framework callbacks for one push type, passing 16 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent logs and reports every event, sends an extra
 * report on event 2 once the close count reaches 2, and opens the page from
 * createCleanSmsPushIntent for events 3 and 8. On event 4 it counts the push through
 * updateLastContent, and it flushes all reports at the end. onPrePush stamps the push moment in
 * SharedPrefsSettings. onParamGet passes a day count, a permission check count and today's
 * counters to a PushEventCallback.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

public class CleanSmsPushHandler extends BadgePushHandler {
    String tag = CleanSmsPushHandler.class.getSimpleName();

    public CleanSmsPushHandler() {
        super(16);
    }

    @Override
    public void onEvent(int scene,int event,PushData data){
        super.onEvent(scene, event, data);
        FileLog.logInfo(tag, "handleEvent " + scene + " " + event);
        // Reported for every event before the switch, so it counts calls to onEvent rather than
        // one event code.
        SoftUseUploadController.reportCount(37713, false);

        switch (event){
            case 2:
                // The extra report is sent only once PushManager.getCloseCount for this handler's
                // getId() is 2 or more.
                if (PushManager.getCloseCount(getId()) >= 2){
                    SoftUseUploadController.reportCount(37368, false);
                }
                break;
            case 3:
            // Events 3 and 8 share one path: open the page, then report two counts.
            case 8:
                Intent intent = PushIntentFactory.createCleanSmsPushIntent();
                AppContext.context.startActivity(intent);
                SoftUseUploadController.reportCount(37709, false );
                SoftUseUploadController.reportCount(37711, false );
                break;
            case 4:
                updateLastContent(data);
                SoftUseUploadController.reportCount(37708, false);
                SoftUseUploadController.reportCount(37710, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37706, false);
                SoftUseUploadController.reportCount(37710, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37707, false);
                SoftUseUploadController.reportCount(37711, false );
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
            if (lastContent.equals(content))
                return;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseCnPushCountToday();

        // Saved only after counting, so a later call with the same content returns early.
        lastContent = content;
    }

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        FileLog.logInfo(this.toString(), "onParamGet " + scene);
        // Each value is fetched once for these log lines and again for the callback below, as
        // separate calls.
        Log.e(tag, "onParamGets: " + String.valueOf(PushReminderHelper.getDaysSinceSmsCleanPush()));
        Log.e(tag, "onParamGets: " + String.valueOf(PushReminderHelper.getPermissionCheckCount()));
        Log.e(tag, "onParamGets: " + String.valueOf(PushReminderHelper.getCnPushCountToday()));
        Log.e(tag, "onParamGets: " + String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
        // Each value goes to the callback as a decimal string made by String.valueOf.
        callback.onActionWithData(1600007, String.valueOf(PushReminderHelper.getDaysSinceSmsCleanPush()));
        callback.onActionWithData(1600006, String.valueOf(PushReminderHelper.getPermissionCheckCount()));
        callback.onActionWithData(40005, String.valueOf(PushReminderHelper.getCnPushCountToday()));
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));

    }

    @Override
    public void onPrePush(PushData data) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(data);
        // Written after the base onPrePush runs, on every pre-push, whatever the content.
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_ClEAN_SMS_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData){
        Intent intent = PushIntentFactory.createCleanSmsPushIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
