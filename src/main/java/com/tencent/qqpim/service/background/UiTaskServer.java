/*
 * Starts a new UiTask for each message with what 8196, and asks the framework to stop this server
 * when a task reports completion through the shared callback; null and other messages are ignored.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.ui.util.UiTask;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;

public class UiTaskServer extends BaseBackServer {
    
    private final UiTask.Callback uiCallback = new UiTask.Callback() {
        
        @Override
        public void onDone() {
            notifyServerStopped();
        }
    };
    
    public UiTaskServer() {
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg == null || msg.what != 8196) {
            return;
        }
        
        UiTask task = new UiTask();
        task.setCallback(uiCallback);
        task.start();
    }

}
