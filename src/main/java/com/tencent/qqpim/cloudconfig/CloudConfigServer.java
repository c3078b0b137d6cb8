/*
 * Background server that turns an incoming message into a config-file fetch. handleMessage filters
 * on the message id and its arg1 sub-command, and getConfigFile2 wraps a ConfigFileTask in a
 * one-task group handed to the scheduler. The logging callback and the TaskScheduler are created
 * once in the constructor and reused for every request.
 */
package com.tencent.qqpim.cloudconfig;

import android.os.Message;

import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class CloudConfigServer extends BaseBackServer {
    
    private TaskScheduler taskManager;
    private ConfigCallback listener;

    public CloudConfigServer() {
        // Results reported to this callback are only logged.
        listener = new ConfigCallback() {
            
            @Override
            public void onSuccess(int fileId) {
                Logger.d("CloudConfigFileServer", "success fileId = " + fileId);
            }
            
            @Override
            public void onFailure(int errorCode) {
                Logger.i("CloudConfigFileServer", "getCloudConfigFailure() errorCode = " + errorCode);
            }
        };
        this.taskManager = new TaskScheduler();
    }
    
    
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Only message id 8199 with arg1 equal to 1 starts a fetch; any other id or arg1 value is
        // silently ignored.
        switch (msg.what) {
            // message id of the cloud config file server
            case 8199:
                Logger.d("CloudConfigFileServer", "CloudConfigFileServer handleForegroundMessage() msg = " + msg.arg1);
                switch (msg.arg1) {
                    case 1:
                        getConfigFile2();
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    private void getConfigFile2() {
        Logger.i("CloudConfigFileServer", "getConfigFile()");
        // Each call builds a fresh ConfigFileTask and a fresh group, so repeated messages each add
        // their own task group.
        ArrayList<BackgroundTask> jobs = new ArrayList<>(2);

        ConfigFileTask fileTask = new ConfigFileTask(listener);
        jobs.add(fileTask);
        taskManager.addTaskGroup(jobs);
    }

}
