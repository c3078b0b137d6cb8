/*
 * Handles the push whose id is 26 with a fixed screen and fixed counts. Events 3 and 8 report
 * 37816 and open the screen from PushIntentFactory.createToolIntent, events 4 and 5 share 37817,
 * and event 6 also reports 37816. Badge clearing comes from BadgePushHandler.onEvent, which is
 * called first.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.FileLog;
import push.core2.BadgePushHandler;
import app.push.intent.PushEventCallback;

public class ToolPushHandler extends BadgePushHandler {
    public ToolPushHandler() {
        super(26);
    }

    @Override
    public void onEvent(int actionId, int eventId, PushData pushData) {
        super.onEvent(actionId, eventId, pushData);

        FileLog.logInfo(toString(), "handleEvent "+actionId+" "+eventId);

        // Ids other than 3, 4, 5, 6 and 8 have no case, so they get only the base badge handling
        // and the log line.
        switch (eventId) {
            case 3:
            case 8:
                {
                    SoftUseUploadController.reportCount(37816, false);

                    Intent intent = PushIntentFactory.createToolIntent();
                    AppContext.context.startActivity(intent);
                }
                break;
            case 4:
            case 5:
                SoftUseUploadController.reportCount(37817, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37816, false);
                break;
        }
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        FileLog.logInfo(toString(), "getNotificationPendingIntent ");
        Intent notificationIntent = PushIntentFactory.createToolIntent();
        return PendingIntent.getActivity(AppContext.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onPrePush(PushData pushData) {
        super.onPrePush(pushData);

        FileLog.logInfo(toString(), "onPrePush ");
    }

    @Override
    public void onParamGet(int actionId, PushEventCallback callback, Intent intent) {
    }

}
