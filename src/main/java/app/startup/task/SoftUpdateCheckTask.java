/*
 * Registers a background-service listener for message type 8213 and waits for messages. When one
 * arrives with arg1 1001 while the startup activity still exists, it saves the update info and
 * shows the update dialog. The activity is held weakly, and no dialog appears if it is finishing.
 */
package app.startup.task;

import app.ui.util.UpdateHelper;

import android.app.Activity;
import android.os.Message;

import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;

import java.lang.ref.WeakReference;

public class SoftUpdateCheckTask implements Runnable {

    private WeakReference<Activity> activityRef = null;
    private final MessageListener serviceCallback = new MessageListener() {
        @Override
        public void onMessage(Message message) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // Any other arg1 is ignored, as is every message once the activity is gone.
                switch (message.arg1) {
                    // 软件升级云指令
                    case 1001:
                        // message.obj is cast without a check, so a 1001 message must carry a
                        // SoftUpdateGalroDor.
                        showUpdateDialog((SoftUpdateGalroDor) message.obj, activity);
                        BackgroundServiceClient.getInstance().addListener(serviceCallback);
                        break;
                    default:
                        break;
                }
            }
        }

    };

    public SoftUpdateCheckTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void run() {
        // This only registers the listener; nothing is shown until the service delivers a message.
        BackgroundServiceClient.getInstance().addListenerForType(serviceCallback, 8213);
    }

    private void showUpdateDialog(SoftUpdateGalroDor softUpdateGalroDor, Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        UpdateHelper update = new UpdateHelper();
        update.saveVersion(softUpdateGalroDor);
        update.showUpdate(activity, softUpdateGalroDor);
    }
}
