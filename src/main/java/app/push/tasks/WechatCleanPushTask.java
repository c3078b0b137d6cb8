/*
 * Handles a chat-cache cleaning push in the same shape as the other push tasks. onEvent reports
 * each event and either opens the cleaning screen or calls refreshContent, which raises two daily
 * counters when the content has changed. onParamGet reports those counters, two day counts and the
 * cleanable size in kilobytes. onPrePush stamps the preparation time, and getPendingIntent points
 * the notification at the same cleaning screen.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

public class WechatCleanPushTask extends BadgePushHandler {

    String logTag = WechatCleanPushTask.class.getSimpleName();

    // 上次的内容
    private String lastContent = "";

    public WechatCleanPushTask() {
        super(18);
    }

    @Override
    public void onEvent(int messageId, int content, PushData pushData) {
        // The base handler sees the event first, before any reporting here.
        super.onEvent(messageId, content, pushData);
        FileLog.logInfo(logTag, "handleEvent " + messageId + " " + content);
        // Counted for every event, including codes the switch does not list.
        SoftUseUploadController.reportCount(37697, false);

        switch (content) {
            case 3:
            case 8: {
                // The same intent getPendingIntent wraps, so both paths open the cleaning screen.
                Intent intent = PushIntentFactory.wechatCleanIntent();
                AppContext.context.startActivity(intent);

                SoftUseUploadController.reportCount(37693, false);
                SoftUseUploadController.reportCount(37695, false);
                break;
            }
            case 4: {
                // The counters rise only when the content differs from the last one seen.
                refreshContent(pushData);
                SoftUseUploadController.reportCount(37692, false);
                SoftUseUploadController.reportCount(37694, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37690, false);
                SoftUseUploadController.reportCount(37694, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37691, false);
                SoftUseUploadController.reportCount(37695, false);
                break;
            }
        }

        // Runs after every branch, so each event's counts are sent right away.
        SoftUseUploadManager.uploadImmediately();
    }

    @Override
    public void onParamGet(int param, PushEventCallback callback, Intent intent) {
        // Integer division by 1024 drops the remainder: 1536 becomes 1 and 1023 becomes 0.
        long canCleanCacheSizeKb = PushReminderHelper.getCanWechatCleanSize() / 1024;

        callback.onActionWithData(40002,
                String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
        callback.onActionWithData(40005,
                String.valueOf(PushReminderHelper.getCnPushCountToday()));
        callback.onActionWithData(1800006,
                String.valueOf(PushReminderHelper.getDaysSinceWechatCleanPush()));
        callback.onActionWithData(1800007,
                String.valueOf(PushReminderHelper.getDaysSinceWechatCleanOperation()));
        // 注意kb
        callback.onActionWithData(1800008,
                String.valueOf(canCleanCacheSizeKb));
    }

    /**
     * Returns early when the content equals lastContent, so repeated identical content raises each
     * counter once. If reading the content throws, the error is logged, the counters still rise
     * and lastContent becomes empty.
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
        PushReminderHelper.increaseCnPushCountToday();
        lastContent = str;
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(logTag, "onPrePush");
        super.onPrePush(pushData);

        // Stores the preparation time in milliseconds under a fixed key.
        SharedPrefsSettings.getInstance().putLong(
                "LAST_TIME_CLEAN_WECHAT_PUSH_MOMENT",
                System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.wechatCleanIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
        PendingIntent p = PendingIntent.getActivity(AppContext.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return p;
    }
}
