/*
 * Handles VIP expiry notification pushes. Every lifecycle event counts 37918 plus a
 * branch-specific pair and then forces an upload. Action types 3 and 8 open the VIP screen for 23,
 * type 4 bumps today's background and VIP push counts once per distinct content, and type 2 calls
 * PushManager.getCloseCount with this handler's id. onParamGet reports the signed days until
 * expiry and the daily counts. onPrePush fills the summary with the absolute day count, sets the
 * view class and stamps "LAST_TIME_VIP_EXPIRE_PUSH_MOMENT".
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
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

import java.util.Locale;

/**
 * 到期通知的处理类
 */
public class VipExpirePush extends BadgePushHandler {
    String tag = VipExpirePush.class.getSimpleName();
    /**
     * Content of the last counted push. It starts empty, so an empty first content counts as a
     * repeat.
     */
    private String lastKey = "";

    public VipExpirePush() {
        super(23);
    }

    @Override
    public void onEvent(int uniqueId, int actionType, PushData pushData) {
        super.onEvent(uniqueId, actionType, pushData);
        FileLog.logInfo(tag, "handleEvent " + uniqueId + " " + actionType);
        SoftUseUploadController.reportCount(37918, false);
        switch (actionType) {
            case 2: {
                PushManager.getCloseCount(getId());
                break;
            }
            case 3:
            case 8: {
                // Uses the same value 23 as the constructor and getPendingIntent, so a tap and the
                // notification's own intent lead to the same screen.
                Intent it = PushIntentFactory.getVipIntent(23);
                AppContext.context.startActivity(it);
                SoftUseUploadController.reportCount(37914, false);
                SoftUseUploadController.reportCount(37916, false);
                break;
            }
            case 4: {
                refreshLastKey(pushData);
                SoftUseUploadController.reportCount(37913, false);
                SoftUseUploadController.reportCount(37915, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37911, false);
                SoftUseUploadController.reportCount(37915, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37912, false);
                SoftUseUploadController.reportCount(37916, false);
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
     * Only a content different from lastKey bumps the two daily counts. If reading the content
     * throws, the error is logged and counting proceeds with an empty key.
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
        // Sent signed here, while onPrePush shows the absolute value of the same call.
        callBack.onActionWithData(40008, String.valueOf(PushReminderHelper.getDaysUntilVipExpire()));    //距离vip到期时间
        callBack.onActionWithData(2300006, String.valueOf(PushReminderHelper.getDaysSinceVipExpirePush()));    //距离上次vip到期通知天数
        callBack.onActionWithData(40007, String.valueOf(PushReminderHelper.getVipPushCountToday()));    //VIP推送数量
        callBack.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));    //后台推送总数
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(pushData);
        pushData.setControlClass(CustomPushView.class);
        //替换文案
        ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;
        // Math.abs makes -3 and 3 both render as 3 in the template. Extra arguments are ignored if
        // the template has no specifier.
        contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, Math.abs(PushReminderHelper.getDaysUntilVipExpire()));
        //记录本次推送的时刻
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_VIP_EXPIRE_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = PushIntentFactory.getVipIntent(23);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before creating the new one.
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
