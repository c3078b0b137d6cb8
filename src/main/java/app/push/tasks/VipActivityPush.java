/*
 * Handles VIP activity notification pushes. Every lifecycle event counts 37955 plus a
 * branch-specific pair and then forces an upload. Action types 3 and 8 open the VIP screen for 25,
 * and type 4 bumps today's background and VIP push counts once per distinct content. onParamGet
 * reports VIP status and counts to the callback. onPrePush sets the view class and stamps
 * "LAST_TIME_VIP_ACTIVITY_PUSH_MOMENT".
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
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

/**
 * VIP活动通知
 */
public class VipActivityPush extends BadgePushHandler {
    String tag = VipActivityPush.class.getSimpleName();
    /**
     * Content of the last counted push. It starts empty, so an empty content on the first type-4
     * event is never counted.
     */
    private String lastKey = "";

    public VipActivityPush() {
        super(25);
    }

    @Override
    public void onEvent(int uniqueId, int actionType, PushData pushData) {
        super.onEvent(uniqueId, actionType, pushData);
        FileLog.logInfo(tag, "handleEvent " + uniqueId + " " + actionType);

        SoftUseUploadController.reportCount(37955, false);

        switch (actionType) {
            case 2: {
                // Action type 2 calls PushManager.getCloseCount with this handler's id, and
                // records no report counter besides 37955.
                PushManager.getCloseCount(getId());
                break;
            }
            case 3:
            case 8: {
                // Uses the same value 25 as the constructor. A null intent starts nothing, and the
                // report counters are still added.
                Intent it = PushIntentFactory.getVipIntent(25);
                if (it != null) {
                    AppContext.context.startActivity(it);
                }
                SoftUseUploadController.reportCount(37951, false);
                SoftUseUploadController.reportCount(37953, false);
                break;
            }
            case 4: {
                refreshLastKey(pushData);
                SoftUseUploadController.reportCount(37950, false);
                SoftUseUploadController.reportCount(37952, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37948, false);
                SoftUseUploadController.reportCount(37952, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37949, false);
                SoftUseUploadController.reportCount(37953, false);
                break;
            }
            default: {
                break;
            }
        }
        //触发立即上报
        SoftUseUploadManager.uploadImmediately();
    }

    /**
     * Counts once per distinct content. When reading the content throws, the error is logged, the
     * counts still rise, and an empty key is stored.
     */
    private void refreshLastKey(PushData pushData) {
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
        PushReminderHelper.increaseOnBkPushCountToday();   //当日后台推送数量加1
        PushReminderHelper.increaseVipPushCountToday();    //vip推送日常数量加1
        lastKey = pushContent;
    }

    @Override
    public void onParamGet(int pushId, PushEventCallback callBack, Intent jsonData) {
        FileLog.logInfo(this.toString(), "onParamGet " + pushId);
        // Sends "true" when getVipLevelType returns any non-zero value, and "false" for 0.
        callBack.onActionWithData(2500006, String.valueOf(PushReminderHelper.getVipLevelType() != 0));
        callBack.onActionWithData(2500007, String.valueOf(PushReminderHelper.getDaysSinceVipActivityPush()));    //距离上次VIP活动通知推送天数
        callBack.onActionWithData(40007, String.valueOf(PushReminderHelper.getVipPushCountToday()));    //VIP推送数量
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(pushData);
        pushData.setControlClass(CustomPushView.class);
        //记录本次推送的时刻
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_VIP_ACTIVITY_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.getVipIntent(25);
        // No VIP intent means no PendingIntent. Otherwise FLAG_CANCEL_CURRENT cancels a matching
        // earlier one with request code 0 and replaces it.
        if (intent == null) {
            return null;
        } else {
            return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
}
