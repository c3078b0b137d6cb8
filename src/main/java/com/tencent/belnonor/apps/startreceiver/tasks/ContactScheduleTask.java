/*
 * Registers a listener for message type 8197, then asks the background service to run the contact
 * schedule. The listener ignores any other what value. With arg1 set to 1 it logs the change flag
 * carried in obj; with 1 or 2 it calls addListener(this) again. No result is saved.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.os.Message;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 触发联系人调度
 *
 */
@Deprecated
public class ContactScheduleTask extends BgTaskBase {
    private static final String TAG = "ContactScheduleTask";

    public ContactScheduleTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        // Registering first means the listener is already in place when the schedule request goes
        // out.
        BackgroundServiceClient.getInstance().addListenerForType(mContactListener, 8197);
        BackgroundServiceClient.getInstance().noticeContactSchedule2();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }


    /**
     * 联系人调度消息监听器
     */
    private final MessageListener mContactListener = new MessageListener() {

        /**
         * 处理联系人调度的通知消息
         */
        @Override
        public void onMessage(Message msg) {

            FileLog.logDebug(TAG, "notice(): what = " + msg.what);

            if (msg.what != 8197) return;

            switch (msg.arg1) {

                case 1:
                    // obj is unboxed to boolean, so a null obj throws NullPointerException and a
                    // non-Boolean obj throws ClassCastException.
                    handleChangeFinish((Boolean) msg.obj);
                    break;

                case 2:
                    BackgroundServiceClient.getInstance().addListener(this);
                    break;
            }
        }

        private void handleChangeFinish(boolean changed) {
            FileLog.logInfo(TAG, "checkContactChangeFinish():" + changed);
            BackgroundServiceClient.getInstance().addListener(this);
        }

    };

}
