/*
 * Reacts to push framework callbacks for one push type, passing 17 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent logs and reports every event, opens the page from
 * createCleanRubbishPushIntent for events 3 and 8, and on event 4 counts the push through
 * updateLastContent. It then flushes the reports. onPrePush stamps the push moment in
 * SharedPrefsSettings. onParamGet hands a size, two day counts and today's counters to a
 * PushEventCallback as decimal strings.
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
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

public class CleanRubbishPushHandler extends BadgePushHandler {
    String tag = CleanRubbishPushHandler.class.getSimpleName();

    public CleanRubbishPushHandler() {
        super(17);
    }

    @Override
    public void onEvent(int scene, int event, PushData data) {
        super.onEvent(scene, event, data);
        FileLog.logInfo(tag, "handleEvent " + scene + " " +  event);
        // Reported for every event before the switch; uploadImmediately sends it after the switch.
        SoftUseUploadController.reportCount(37705, false);

        switch (event) {
            case 3:
            // Events 3 and 8 share one path: open the page, then report two counts.
            case 8:
                Intent intent = PushIntentFactory.createCleanRubbishPushIntent();
                AppContext.context.startActivity(intent);

                SoftUseUploadController.reportCount(37701, false );
                SoftUseUploadController.reportCount(37703, false);
                break;
            case 4:
                updateLastContent(data);
                SoftUseUploadController.reportCount(37700, false);
                SoftUseUploadController.reportCount(37702, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37698, false);
                SoftUseUploadController.reportCount(37702, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37699, false);
                SoftUseUploadController.reportCount(37703, false);
                break;
            default:
                break;
        }
        SoftUseUploadManager.uploadImmediately();
    }

    private String lastContent = "";

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        FileLog.logInfo(this.toString(), "onParamGet " + scene);
        // Integer division by 1024 drops the remainder: 2048 gives 2, and 1500 gives 1.
        callback.onActionWithData(1700008, String.valueOf(PushReminderHelper.getCanCleanRubbishSize() / 1024L));
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
        callback.onActionWithData(40005, String.valueOf(PushReminderHelper.getCnPushCountToday()));
        callback.onActionWithData(1700006, String.valueOf(PushReminderHelper.getDaysSinceRubbishCleanPush()));
        callback.onActionWithData(1700007, String.valueOf(PushReminderHelper.getDaysSinceRubbishCleanOperation()));
    }

    // Counts the push only once per distinct content.
    private void updateLastContent(PushData data) {
        String content = "";
        try {
            // A throw here leaves content empty; it is logged and the push is still counted.
            content = data.getContentInfo().content;
            // Content equal to the last counted value is a repeat, so neither counter below moves.
            if (lastContent.equals(content))
                return;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        // Each new content raises both of today's counters by one.
        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseCnPushCountToday();

        lastContent = content;
    }

    @Override
    public void onPrePush(PushData data) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(data);
        // Written after the base onPrePush runs, on every pre-push, whatever the content.
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_RUBBISH_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData){
        Intent intent = PushIntentFactory.createCleanRubbishPushIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
