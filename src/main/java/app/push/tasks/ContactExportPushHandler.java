/*
 * Handles the push whose id is 20. Every event first gets BadgePushHandler's badge clearing and a
 * report of 37902. After that, events 3 and 8 open the screen from
 * PushIntentFactory.createContactExportIntent, event 4 raises the daily background and contact
 * counters, and events 5 and 6 report their own counts. Parameter queries receive the contact
 * total, the days since the last such push and two daily counts. Before display it sets
 * CustomPushView as the view class and stamps the push time.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.pushview.CustomPushView;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;
import app.push.intent.PushEventCallback;

public class ContactExportPushHandler extends BadgePushHandler {
    String tag = ContactExportPushHandler.class.getSimpleName();

    private String lastContent = "";

    public ContactExportPushHandler() {
        super(20);
    }

    @Override
    public void onEvent(int actionId, int eventId, PushData pushData) {
        super.onEvent(actionId, eventId, pushData);
        FileLog.logInfo(tag, "handleEvent "+actionId+" "+eventId);

        // This is reported before the switch, so it counts every event, including ids that no case
        // handles.
        SoftUseUploadController.reportCount(37902, false);

        switch (eventId) {
            case 2:
                PushManager.getCloseCount(getId());
                break;
            case 3:
            case 8:
                Intent intent = PushIntentFactory.createContactExportIntent();
                AppContext.context.startActivity(intent);

                SoftUseUploadController.reportCount(37898, false);
                SoftUseUploadController.reportCount(37900, false);
                break;
            case 4:
                recordContent(pushData);

                SoftUseUploadController.reportCount(37897, false);
                SoftUseUploadController.reportCount(37899, false);
                break;
            case 5:
                SoftUseUploadController.reportCount(37895, false);
                SoftUseUploadController.reportCount(37899, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37896, false);
                SoftUseUploadController.reportCount(37900, false);
                break;
            default:
                break;
        }
        SoftUseUploadManager.uploadImmediately();
    }

    /**
     * This follows the same rule as the other handlers: content equal to the last counted one is
     * skipped, so contents A, A, B raise both counters twice. A failed read still counts.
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
        PushReminderHelper.increaseContactPushCountToday();
        lastContent = content;
    }

    @Override
    public void onParamGet(int actionId, PushEventCallback callback, Intent intent) {
        // Values are sent as decimal strings. Key 40002 carries the background count that
        // ApkCleanPushHandler and CallIdentPushHandler also raise.
        FileLog.logInfo(toString(), "onParamGet "+actionId);
        //联系人总数(本地加云端)
        callback.onActionWithData(2000006, String.valueOf
                (PushReminderHelper.getAllContactSumLocalAndCloud()));
        //上次联系人导入导出推送已有的天数
        callback.onActionWithData(2000007, String.valueOf
                (PushReminderHelper.getDaysSinceContactExportImportPush()));
        //今日联系人导入导出推送总次数
        callback.onActionWithData(40004, String.valueOf
                (PushReminderHelper.getContactPushCountToday()));
        //今日后台推送次数
        callback.onActionWithData(40002, String.valueOf
                (PushReminderHelper.getOnBkPushCountToday()));
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(pushData);
        // BadgePushHandler.onPrePush has already run. This class does not override
        // getActivityClass, so the base leaves the view class unset, and this call is what selects
        // CustomPushView.
        pushData.setControlClass(CustomPushView.class);
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_CONTACT_EXPORT_IMPORT_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent notificationIntent = PushIntentFactory.createContactExportIntent();
        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent first, so only the newest
        // notification's intent fires.
        return PendingIntent.getActivity(AppContext.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
