/*
 * Handles one kind of push message, counting each event in usage reports and, depending on the
 * event code, opening the target screen or raising daily push counters. refreshContent keeps
 * lastContent so that the same content raises the counters only once in a row. onParamGet hands
 * current reminder values back through the callback. onPrePush switches drawing to CustomPushView
 * and puts the day count into the summary before the push is shown. Every onEvent call ends by
 * asking for an immediate upload of the collected reports.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.pushview.CustomPushView;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

import java.util.Locale;

public class CleanupPushTask extends BadgePushHandler {

    /**
     * Tag for this class's log lines; refreshContent and onParamGet log under toString() instead.
     */
    String logTag = CleanupPushTask.class.getSimpleName();
    // 上次的内容
    private String lastContent = "";

    public CleanupPushTask() {
        super(22);
    }

    @Override
    public void onEvent(int messageId, int content, PushData pushData) {
        // The base handler sees the event first, before any reporting here.
        super.onEvent(messageId, content, pushData);
        FileLog.logInfo(logTag, "handleEvent " + messageId + " " + content);
        // Counted for every event, including codes the switch below does not list.
        SoftUseUploadController.reportCount(37910, false);

        // Codes 3 and 8 share one branch; any code not listed gets only the general report above
        // and the upload below.
        switch (content) {
            case 2: {
                PushManager.getCloseCount(getId());
                break;
            }
            case 3:
            case 8: {
                // Same factory call as getPendingIntent, so this branch opens the screen that the
                // notification's PendingIntent also targets.
                Intent intent = PushIntentFactory.createPushIntent(22);
                AppContext.context.startActivity(intent);

                SoftUseUploadController.reportCount(37906, false);
                SoftUseUploadController.reportCount(37908, false);
                break;
            }
            case 4: {
                // The daily counters rise only when this content differs from the last content
                // seen.
                refreshContent(pushData);
                SoftUseUploadController.reportCount(37905, false);
                SoftUseUploadController.reportCount(37907, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37903, false);
                SoftUseUploadController.reportCount(37907, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37904, false);
                SoftUseUploadController.reportCount(37908, false);
                break;
            }
        }

        // Runs after every branch, so each event's counts are sent right away.
        SoftUseUploadManager.uploadImmediately();
    }

    /**
     * Compares the push content with lastContent and returns early on a match, so the sequence
     * "A", "A", "B" raises each counter twice, not three times. If reading the content throws, the
     * error is logged, the counters still rise and lastContent becomes the empty string.
     */
    private void refreshContent(PushData pData) {
        String str = "";

        try {
            str = pData.getContentInfo().content;
            if (lastContent.equals(str)) {
                return;
            }
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        PushReminderHelper.increaseOnBkPushCountToday();
        PushReminderHelper.increaseVipPushCountToday();
        lastContent = str;
    }

    @Override
    public void onParamGet(int param, PushEventCallback callback, Intent intent) {
        // param is only logged; the same four values are sent whatever its value.
        FileLog.logInfo(toString(), "onParamGet " + param);
        // 距离VIP 过期天数
        callback.onActionWithData(40008,
                String.valueOf(PushReminderHelper.getDaysUntilVipExpire()));
        // Each value is turned into a decimal string before it is handed to the callback.
        callback.onActionWithData(2200006,
                String.valueOf(PushReminderHelper.getDaysSinceVipWillExpirePush()));
        callback.onActionWithData(40007, String.valueOf(PushReminderHelper.getVipPushCountToday()));
        callback.onActionWithData(40002,
                String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(logTag, "onPrePush");
        super.onPrePush(pushData);
        // CustomPushView reads its title, text, button label and image from this push's content
        // info.
        pushData.setControlClass(CustomPushView.class);

        ContentInfoForPush.ContentInfo cf = pushData.getContentInfo().contentInfo;
        // The summary is used as a format string with the absolute day count as its argument, so a
        // summary holding %d with a helper result of -3 becomes a text showing 3.
        cf.summary = String.format(Locale.getDefault(), cf.summary,
                Math.abs(PushReminderHelper.getDaysUntilVipExpire()));

        // Records when this push was last prepared, in milliseconds since the epoch.
        SharedPrefsSettings.getInstance().putLong(
                "LAST_TIME_VIP_WILL_EXPIRE_PUSH_MOMENT",
                System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.createPushIntent(22);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent, so
        // the notification always carries this fresh intent.
        PendingIntent p = PendingIntent.getActivity(AppContext.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return p;
    }
}
