/*
 * Handles friend-map requests: a message with what 8198 and arg1 1 queues a MessageTask, and the
 * task's result comes back through onMessage. The result is logged, then forwarded to clients as
 * message 2, carrying the error code in arg1 and the response object. A register acknowledgement
 * follows each forwarded result.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.service.background.task.MessageTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.Logger;

import app.jce.Notice;

public class FriendMapServer extends BackgroundServer implements MessageTask.MessageListener {
    
    /**
     * Created together with the server, so requestFriendMap never finds it null.
     */
    private final TaskScheduler taskQueue = new TaskScheduler();
    
    public FriendMapServer() {
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 8198:
                // Other arg1 values under 8198, and every other what value, are ignored.
                switch (msg.arg1) {
                    case 1:
                        requestFriendMap();
                        break;
                }
                break;
        }
    }
    
    private void requestFriendMap() {
        // The server passes itself as listener, so the task's response arrives in onMessage below.
        MessageTask task = new MessageTask(this);
        taskQueue.addTask(task);
    }
    
    @Override
    public void onMessage(PMessage msg) {
        if (msg != null) {
            Logger.i("FriendMapServer", "error code is " + msg.arg1);
            // obj1 is cast to Notice only when arg1 is 0.
            if (msg.arg1 == 0) {
                Notice notice = (Notice)msg.obj1;
                Logger.i("FriendMapServer", "resp result " + notice.level);
                Logger.i("FriendMapServer", "resp url" + notice.title);
                Logger.i("FriendMapServer", "resp extmsg" + notice.detail);
            }
            
            // Forwarded whatever the error code is, so receivers must check arg1 before treating
            // obj1 as a Notice.
            sendWithArgs(2, msg.arg1, msg.obj1);
            sendRegisterAck();
        }
    }

}
