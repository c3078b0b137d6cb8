/*
 * Handles pushes about an expired VIP that was not renewed. Every lifecycle event counts 37926
 * plus a branch-specific pair and then forces an upload. Action types 3 and 8 open the VIP pay
 * screen for "500303", type 4 bumps today's background and VIP push counts once per distinct
 * content, and type 2 calls PushManager.getCloseCount with this handler's id. onParamGet reports
 * expiry days and counts to the callback. onPrePush formats the imageUrl template with the account
 * string and stamps "LAST_TIME_VIP_FAR_EXPIRE_PUSH_MOMENT".
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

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
import account.AccountApiProvider;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import push.core2.PushManager;

import java.util.Locale;

/**
 * vip到期未续费处理类
 */
public class VipFarExpirePush extends BadgePushHandler {
    String tag = VipFarExpirePush.class.getSimpleName();
    /**
     * Content of the last counted push. It starts empty, so an empty content on the first type-4
     * event is not counted.
     */
    private String lastKey = "";

    public VipFarExpirePush() {
        super(24);
    }

    @Override
    public void onEvent(int uniqueId, int actionType, PushData pushData) {
        super.onEvent(uniqueId, actionType, pushData);
        FileLog.logInfo(tag, "handleEvent " + uniqueId + " " + actionType);
        SoftUseUploadController.reportCount(37926, false);
        switch (actionType) {
            case 2: {
                PushManager.getCloseCount(getId());
                break;
            }
            case 3:
            case 8: {
                // "500303" is also passed in getPendingIntent, so both paths request the same pay
                // target. A null intent starts nothing, and the counters are still added.
                Intent it = PushIntentFactory.getVipPayIntent("500303");
                if (it != null)
                    AppContext.context.startActivity(it);
                SoftUseUploadController.reportCount(37922, false);
                SoftUseUploadController.reportCount(37924, false);
                break;
            }
            case 4: {
                refreshLastKey(pushData);
                SoftUseUploadController.reportCount(37921, false);
                SoftUseUploadController.reportCount(37923, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37919, false);
                SoftUseUploadController.reportCount(37923, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37920, false);
                SoftUseUploadController.reportCount(37924, false);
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
     * A content equal to lastKey returns early. A new one bumps both daily counts and becomes the
     * key. A failure while reading the content is logged, and counting continues with an empty
     * key.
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
        // The days until expiry are sent as a signed number string, unchanged.
        callBack.onActionWithData(40008, String.valueOf(PushReminderHelper.getDaysUntilVipExpire()));    //距离vip到期时间
        callBack.onActionWithData(2400006, String.valueOf(PushReminderHelper.getDaysSinceVipFarExpirePush()));    //距离上次vip到期通知天数
        callBack.onActionWithData(40007, String.valueOf(PushReminderHelper.getVipPushCountToday()));    //VIP推送数量
        callBack.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));    //后台推送总数
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(pushData);
        pushData.setControlClass(CustomPushView.class);
        //对昵称进行处理
        ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;
        // The account string from AccountApiProvider fills the template. TextUtils.isEmpty treats
        // null and "" alike, and both are replaced by a fixed fallback string.
        String nickName = AccountApiProvider.getAccount().getAccount();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "\u7528\u6237";
        }
        // Here imageUrl, not summary, is the format template. A value with no format specifier
        // comes back unchanged.
        contentInfo.imageUrl = String.format(Locale.getDefault(), contentInfo.imageUrl, nickName);
        //记录本次推送的时刻
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_VIP_FAR_EXPIRE_PUSH_MOMENT", System.currentTimeMillis());
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {

        Intent intent = PushIntentFactory.getVipPayIntent("500303");
        // No pay intent means no PendingIntent. Otherwise request code 0 with FLAG_CANCEL_CURRENT
        // replaces any matching earlier one.
        if (intent == null) {
            return null;
        } else {
            return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
}
