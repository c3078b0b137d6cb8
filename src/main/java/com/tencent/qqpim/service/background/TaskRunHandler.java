/*
 * On a message with what 8196, sends channel data through a new ChannelReporter. Once that
 * reporter calls onDone, a register acknowledgment is sent through sendRegisterAck.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import app.ui.util.ChannelReporter;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

class TaskRunHandler extends BackgroundServer {

    private final ChannelReporter.ReportCallback finishListener = new ChannelReporter.ReportCallback() {

        @Override
        public void onDone() {
            TaskRunHandler.this.sendRegisterAck();
        }

    };

    @Override
    public void handleMessage(Message message) {
        if (message != null && message.what == 8196) {
            ChannelReporter reporter = new ChannelReporter();
            reporter.setListener(finishListener);
            reporter.sendChannelData2();
        }
    }
}
