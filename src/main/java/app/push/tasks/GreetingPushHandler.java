/*
 * Handles the push whose id is 4 by opening a news page. The content's subtitle, summary and first
 * tag are passed as title, URL and image to PushIntentFactory.createNewsIntent. It extends
 * AbstractPushHandler directly, so none of the badge handling used by the other handlers runs
 * here. Events 2 and 3, and 8 through fall-through, send the rule state from
 * PushManager.getCloseCount via IxreRixProtocol. Event 4 raises a daily count through
 * recordContent, and every event ends with an immediate upload.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.news.request.IxreRixProtocol;
import app.pushview.NewsPushView;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.apps.news.protocol.HelpActionCallbacks;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import push.core2.AbstractPushHandler;
import app.push.intent.PushEventCallback;
import push.core2.PushManager;

import java.util.Calendar;

public class GreetingPushHandler extends AbstractPushHandler {
    private String lastContent = "";

    public GreetingPushHandler() {
        super(4);
    }

    @Override
    public void onEvent(int actionId, int eventId, PushData pushData) {

        FileLog.logInfo(toString(), "handleEvent " + actionId + " " + eventId);

        SoftUseUploadController.reportCount(37471, false);
        switch(eventId) {
            case 2:
                // 上报反馈
                reportFeedback();
                break;
            // Event 8 adds 37352 and 265197, then shares the event-3 path.
            case 8:
                SoftUseUploadController.reportCount(37352, false);
                SoftUseUploadController.reportCount(265197, false);
                // 继续执行点击的处理
            case 3:
                // 跳转 Intent
                String title = "";
                String url = "";
                String img = "";

                // The three reads run in order, so one failure keeps the earlier values. With an
                // empty tag list, the title and URL are set and the image stays empty.
                try {
                    title = pushData.getContentInfo().contentInfo.subtitle;
                    url = pushData.getContentInfo().contentInfo.summary;
                    img = pushData.getContentInfo().contentInfo.tags.get(0);
                } catch(Exception e) {
                    FileLog.logError(toString(), e.toString());
                }

                Log.i(toString(), url+" "+title+" "+img);

                // Without a title nothing is opened, but the feedback and counts below still go
                // out.
                if (!TextUtils.isEmpty(title)) {
                    Intent intent = PushIntentFactory.createNewsIntent(url, title, img);
                    AppContext.context.startActivity(intent);
                }

                // 上报反馈
                reportFeedback();

                // 统计上报
                SoftUseUploadController.reportCount(37352, false);
                SoftUseUploadController.reportCount(37351, false);

                break;
            case 4:
                SoftUseUploadController.reportCount(37350, false);
                recordContent(pushData);
                break;
            case 5:
                SoftUseUploadController.reportCount(37348, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37352, false);
                SoftUseUploadController.reportCount(37349, false);
                break;
            default:
                break;
        }

        SoftUseUploadManager.uploadImmediately();
    }

    /**
     * Raises a single daily count, once for each content that differs from the last counted one. A
     * read failure still counts and resets lastContent to empty.
     */
    private void recordContent(PushData pushData) {
        String content = "";
        try {
            content = pushData.getContentInfo().content;
            if (lastContent.equals(content)) {
                return;
            }

        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        PushReminderHelper.increaseBaikePushCountToday();
        lastContent = content;
    }

    @Override
    public void onParamGet(int actionId, PushEventCallback callback, Intent intent) {
        int count = PushReminderHelper.getBaikePushCountToday();
        callback.onActionWithData(400001, String.valueOf(count));
    }

	@Override
	public void onPrePush(PushData pushData) {
        super.onPrePush(pushData);
        FileLog.logInfo(toString(), "onPrePush ");

        // getActivityClass is not overridden, so the base call above sets no view class and this
        // line selects NewsPushView.
        pushData.setControlClass(NewsPushView.class);

        String content = "";

        // The greeting is picked by local hour: 6 to 10 gets the morning text, 11 to 17 the
        // afternoon text, and 18 through 5 the evening text. At 11:30 the hour is 11, so the
        // second branch runs.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 6 && hour < 11) {
            content = "早上好，点击看看今日早报吧";
        } else if (hour >= 11 && hour < 18) {
            content = "下午好，一则午间新闻献上";
        } else {
            content = "晚上好，这里有晚间最新热点";
        }

        try {
            // The chosen greeting is written into the content info's imageUrl field. If the
            // content info is missing, the error is logged and the greeting is dropped.
            pushData.getContentInfo().contentInfo.imageUrl = content;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        FileLog.logInfo(toString(), "getNotificationPendingIntent ");

        // These reads are not guarded as they are in onEvent. A null content info throws here, and
        // because the base onPrePush calls this method, the exception leaves onPrePush.
        String title = pushData.getContentInfo().contentInfo.subtitle;
        Intent intent = PushIntentFactory.createNewsIntent(pushData.getContentInfo().contentInfo.summary, title, "");
        return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void reportFeedback() {
        int count = PushManager.getCloseCount(getId());

        FileLog.logInfo(toString(), "reportFeedback closeCount=" + count +"...");

        // A count of two or more adds this report, so a count of 2 reports 37371 while a count of
        // 1 does not.
        if(count >= 2){
            SoftUseUploadController.reportCount(37371, false);
        }

        IxreRixProtocol reportProtocol = new IxreRixProtocol();
        // The result is only logged. GreetingPushHandler.this tags those logs with the handler
        // rather than with the anonymous callback.
        reportProtocol.reportAction(count,new HelpActionCallbacks.HelpActionCallback() {
            @Override
            public void onSuccess() {
                FileLog.logInfo(GreetingPushHandler.this.toString(), "reportFeedback onSuccess");
            }

            @Override
            public void onFailure() {
                FileLog.logInfo(GreetingPushHandler.this.toString(), "reportFeedback onFail");
            }
        });
    }
}
