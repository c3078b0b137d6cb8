package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import dispatch.Dispatcher;
import dispatch.DispatcherImpl;

public class DispatchHandler extends BackgroundServer {

    private Dispatcher dispatcher = new DispatcherImpl();

    @Override
    public void handleMessage(Message message) {
        // arg1 is passed as the code and obj as the payload. The message must be non-null.
        dispatcher.dispatch(message.arg1, message.obj);
    }
}
