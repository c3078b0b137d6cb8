/*
 * Sends a software-install report task to its server as the message obj, with arg1 left at 0.
 * Replies from the server are ignored because handleBackgroundMessage does nothing.
 */
package com.tencent.transfer.background.softwaredownload;

import android.os.Message;

import com.tencent.transfer.background.softwaredownload.download.object.SoftInstallReportOperateTaskObject;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

public class SoftInstallClient extends BackgroundClient {
    private static final String TAG = "SoftInstallClient";

    @Override
    protected void handleBackgroundMessage(Message message) {

    }

    /**
     * 添加上报软件安装任务
     * 
     * @param uploadTask 需要上报的信息
     */
    public void addSoftInstallUploadTask(SoftInstallReportOperateTaskObject uploadTask) {
        Logger.i(TAG, "addSoftInstallUploadTask()");
        Message msg = Message.obtain();
        // A null task still sends a message, with obj left null.
        if (uploadTask != null) {
            msg.obj = uploadTask;
        }
        sendMessageToServer(msg);
    }

}
