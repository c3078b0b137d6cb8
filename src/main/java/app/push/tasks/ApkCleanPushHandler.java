/*
 * Handles the push whose id is 28. It answers parameter queries with package and daily push
 * counters, puts the package size into the summary before display, and opens the screen from
 * PushIntentFactory.createApkCleanIntent on events 3 and 8 or through the notification's
 * PendingIntent. onEvent runs the BadgePushHandler badge handling first, then reports counts for
 * each event and uploads them at once. Only event 4 raises the daily counters, through
 * recordContent, which keeps lastContent between calls.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import file.StorageCountUtils;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;
import app.push.intent.PushEventCallback;

import java.util.Locale;

public class ApkCleanPushHandler extends BadgePushHandler {
	String tag = ApkCleanPushHandler.class.getSimpleName();

    /**
     * Content last counted by recordContent. It starts empty, so a first event-4 push whose
     * content is empty is not counted.
     */
    private String lastContent = "";

	public ApkCleanPushHandler() {
        super(28);
    }

	@Override
	public void onEvent(int actionId, int eventId, PushData pushData) {
        super.onEvent(actionId, eventId, pushData);
		FileLog.logInfo(tag, "handleEvent "+actionId+" "+eventId);
		switch (eventId) {
		case 3:
		case 8:
			Intent intent = PushIntentFactory.createApkCleanIntent();
			AppContext.context.startActivity(intent);

            SoftUseUploadController.reportCount(38105, false);
            SoftUseUploadController.reportCount(38106, false);
			break;
		case 4:
            recordContent(pushData);

			SoftUseUploadController.reportCount(38102, false);
            SoftUseUploadController.reportCount(38103, false);
            break;
		case 5:
            SoftUseUploadController.reportCount(38101, false);
			SoftUseUploadController.reportCount(38103, false);
			break;
		case 6:
            SoftUseUploadController.reportCount(38104, false);
            SoftUseUploadController.reportCount(38106, false);
			break;
		default:
			break;
		}

        SoftUseUploadManager.uploadImmediately();
	}

    @Override
    public void onParamGet(int actionId, PushEventCallback callback, Intent intent) {
        // Each value goes out as a decimal string under its numeric key, so 3 waiting packages
        // become "3". The count under 40002 is one of the two that recordContent raises.
        FileLog.logInfo(toString(), "onParamGet "+actionId);
        //待清理安装包数量
        callback.onActionWithData(
                2800007, String.valueOf
                (PushReminderHelper.getCleanPushApkNum()));
        //今日后台推送次数
        callback.onActionWithData(
                40002, String.valueOf(
                        PushReminderHelper.getOnBkPushCountToday()));
        //今日点弹推送次数
        int apkCleanPushCount = PushReminderHelper.getFlPushCountToday();
        callback.onActionWithData(40003, String.valueOf
                (apkCleanPushCount));
        //距上次安装包清理推送的天数
        int days = PushReminderHelper.getDaysSinceApkCleanPush();
        callback.onActionWithData(2800006,String.valueOf(days));
    }

    /**
     * With contents A, A, B on three event-4 calls, the counters grow on the first and third call
     * only. Only the previous content is kept, so A, B, A counts three times. If reading the
     * content throws, the error is logged and the push still counts, and lastContent becomes the
     * empty string.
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

        PushReminderHelper.increaseOnBkPushCountToday();     // 后台推送
        PushReminderHelper.increaseFlPushCountToday();       // 点弹推送统计

        lastContent = content;
    }

	@Override
	public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        // This disables the default toast, installs getPendingIntent's result and, through
        // BadgePushHandler, enables the badge aliases.
        super.onPrePush(pushData);
        try {
            ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;

            // The summary acts as a format string with the spaced package size as its argument, so
            // one %s is replaced by the size. Missing content info or a bad pattern throws and is
            // caught, which keeps the old summary.
            contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, StorageCountUtils.formatSizeSpaced(PushReminderHelper.getCleanPushApkSize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_APK_CLEAN_PUSH_MOMENT", System.currentTimeMillis());
    }

	@Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent notificationIntent = PushIntentFactory.createApkCleanIntent();
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before making this one, so an
        // older notification that holds it stops firing.
        return PendingIntent.getActivity(AppContext.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
