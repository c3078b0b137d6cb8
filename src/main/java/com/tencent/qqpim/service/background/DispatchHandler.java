package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import operation.OperationReporter;

public class DispatchHandler extends BackgroundServer {

    @Override
    public void handleMessage(Message message) {
        // arg1 is passed as the report type and obj as the item (BackgroundServiceClient
        // .reportProfileOperation2). The message must be non-null.
        OperationReporter.report(message.arg1, message.obj);
    }
}
