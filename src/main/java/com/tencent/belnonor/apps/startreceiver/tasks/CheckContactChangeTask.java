package com.tencent.belnonor.apps.startreceiver.tasks;

import android.os.Message;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 检查本地通讯录是否修改的后台线程
 */
public class CheckContactChangeTask extends BgTaskBase {
    private static final String TAG = "CheckContactChangeTask";

    public CheckContactChangeTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        // The listener is registered before the check request, so the type 8197 reply is not
        // missed.
        BackgroundServiceClient.getInstance().addListenerForType(mContactListener,
                8197);
        BackgroundServiceClient.getInstance().checkContactChange2();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    private final MessageListener mContactListener = new MessageListener() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                // arg1 1 carries the Boolean change flag. arg1 2 only calls addListener again and
                // saves no result.
                case 8197:
                    switch (msg.arg1) {
                        case 1:
                            Object obj = msg.obj;
                            // A null or non-Boolean obj is ignored, and no result is saved.
                            if (obj != null && Boolean.class.isInstance(obj)) {
                                Boolean hasChanged = (Boolean) obj;
                                checkContactChangeFinish(hasChanged.booleanValue());
                            }
                            break;
                        case 2:
                            BackgroundServiceClient.getInstance().addListener(this);
                            break;
                        default:
                    }
                    break;
                default:
                    break;
            }
        }

        private void checkContactChangeFinish(boolean hasChanged) {
            FileLog.logInfo(TAG, "checkContactChangeFinish():" + hasChanged);
            BackgroundServiceClient.getInstance().addListener(this);
            // The change flag is only logged; the saved result is null.
            saveResult(null, false);
        }
    };
}
