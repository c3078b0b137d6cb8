/*
 * Turns a Boolean carried in a message into a DaemonManager job and puts it on the server's own
 * task queue.
 */
package com.tencent.belnonor.service.background;

import android.os.Message;

import app.daemon.DaemonManager;
import app.install.report2.TaskQueue;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class BooleanEventServer extends BackgroundServer {

    private TaskQueue notifyManager = new TaskQueue();

    @Override
    public void handleMessage(Message msg) {

        // Messages without a Boolean payload are ignored, and what and arg1 are not checked.
        if (null != msg.obj && msg.obj instanceof Boolean) {
            boolean isPowerOn = (Boolean) msg.obj;
            DaemonManager daemonManager = new DaemonManager(isPowerOn);
            notifyManager.enqueue(daemonManager);
        }

    }
}
