/*
 * Handles contact-backup reminder pushes. Each lifecycle event goes to usage counters, and some
 * events also launch an activity or update local counters. onParamGet sends the stored counters to
 * the callback, along with a day count taken from the "KY_LT_P_S_C" timestamp. onPrePush fills the
 * summary template and sets the view class, and getPendingIntent builds the launch target. Both
 * refreshContactState and onParamGet write "KY_LT_P_S_C". lastKey stops repeated events for the
 * same content from being counted twice.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.pushview.CustomPushView;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

import java.util.Locale;

/**
 * 通讯录备份提醒
 */
public class ContactBackupPush extends BadgePushHandler {
    private String tag = this.getClass().getSimpleName();
    /**
     * Content of the last push counted by refreshContactState. It starts empty, so an empty
     * content on the very first event is treated as already counted.
     */
    private String lastKey = "";

    @Override
    public void onEvent(int uniqueId, int actionType, PushData pushData) {
        // The base handler runs first. Then 37505 is counted for every action type, before the
        // switch picks any extra work.
        super.onEvent(uniqueId, actionType, pushData);
        SoftUseUploadController.reportCount(37505, false);
        switch (actionType) {
            // Action types 3 and 8 share one branch, and 5 and 6 only count. Any other type does
            // nothing beyond the counter above.
            case 3:
            case 8: {
                SoftUseUploadController.reportCount(37509, false);
                startGroupActivity(pushData);
                break;
            }
            case 4: {
                SoftUseUploadController.reportCount(37508, false);
                refreshContactState(pushData);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37506, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37507, false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads the "test_group_id" extra as an integer. A missing, null or non-numeric value throws
     * inside the try, is logged, and leaves styleGroup at 0. Groups 1 and 2 open the contact
     * backup screen; 0 and any other value start nothing.
     */
    private void startGroupActivity(PushData pushData) {
        SoftUseUploadController.reportCount(37511, false);
        int styleGroup = 0;
        try {
            String styleStr = pushData.getContentInfo().contentInfo.extras.get("test_group_id");
            styleGroup = Integer.parseInt(styleStr);
        } catch (Exception e) {
            FileLog.logError(tag, e.toString());
        }
        Intent intent = null;
        switch (styleGroup) {
            case 2:
            case 1: {
                intent = PushIntentFactory.getContactBackupIntent();
                break;
            }
            default: {
                break;
            }
        }
        if (intent != null) {
            AppContext.context.startActivity(intent);
        }
    }

    /**
     * Counts a push once per distinct content. It stamps "KY_LT_P_S_C" with the current time,
     * bumps today's contact and background push counts, and resets "CONTACT_CHANGE_NUM" to 0. If
     * reading the content throws, the error is logged and the counting still runs with an empty
     * key.
     */
    private void refreshContactState(PushData pushData) {
        SoftUseUploadController.reportCount(37510, false);
        String pushContent = "";
        try {
            pushContent = pushData.getContentInfo().content;
            //同一条推送内容只计数一次
            if (lastKey.equals(pushContent)) {
                return;
            }
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        SharedPrefsSettings.getInstance().putLong("KY_LT_P_S_C", System.currentTimeMillis());
        PushReminderHelper.increaseContactPushCountToday();    //当日通讯录推送数量+1
        PushReminderHelper.increaseOnBkPushCountToday();    //当日后台推送数量+1
        //通讯录更新数量
        SharedPrefsSettings.getInstance().putInt("CONTACT_CHANGE_NUM", 0);
        lastKey = pushContent;
    }


    @Override
    public void onParamGet(int uniqueId, PushEventCallback callBack, Intent jsonData) {
        // A missing stamp is stored as now, so the day count starts at 1 instead of being measured
        // from the epoch.
        long lastDate = SharedPrefsSettings.getInstance().getLong("KY_LT_P_S_C", 0L);
        if (lastDate == 0L) {
            lastDate = System.currentTimeMillis();
            SharedPrefsSettings.getInstance().putLong("KY_LT_P_S_C", lastDate);
        }
        // Whole days since the stamp plus one, using integer division. A stamp 36 hours old gives
        // 129,600,000 / 86,400,000 = 1, so 2 is sent.
        int normalDays = (int) ((System.currentTimeMillis() - lastDate) / (1000 * 60 * 60 * 24)) + 1;
        // Each value goes to the callback as a string under its own key, and all five are sent on
        // every call.
        callBack.onActionWithData(1500007, String.valueOf(PushReminderHelper.getContactChangeNum()));    //通讯录联系人更新数目
        callBack.onActionWithData(1500006, String.valueOf(PushReminderHelper.getDaysSinceContactSync()));    //距离上次通讯录同步日期
        callBack.onActionWithData(1500008, String.valueOf(normalDays));
        callBack.onActionWithData(40004, String.valueOf(PushReminderHelper.getContactPushCountToday()));    //通讯录推送数量
        callBack.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));    //当日后台推送数量

    }

    @Override
    public void onPrePush(PushData pushData) {
        super.onPrePush(pushData);
        pushData.setControlClass(CustomPushView.class);
        ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;

        // Same parsing as startGroupActivity: an absent or bad "test_group_id" yields 0, which
        // falls to the default branch.
        int styleGroup = 0;
        try {
            String styleStr = contentInfo.extras.get("test_group_id");
            styleGroup = Integer.parseInt(styleStr);
        } catch (Exception e) {
            FileLog.logError(tag, e.toString());
        }

        // The summary is a format template. Group 1 fills it with days since the last sync, and
        // every other group fills it with the contact change count. String.format ignores extra
        // arguments, so a template with no specifier stays as it is.
        switch (styleGroup) {
            case 1: {
                //上次同步后的天数
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getDaysSinceContactSync());
                break;
            }
            default: {
                //通讯录联系人更新数目
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, PushReminderHelper.getContactChangeNum());
                break;
            }
        }

    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.getContactBackupIntent();
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent and
        // replaces it, so the notification carries a fresh intent.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public ContactBackupPush() {
        super(15);
    }
}
