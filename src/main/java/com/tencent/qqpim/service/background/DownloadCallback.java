/*
 * Passes download notices from the AIDL callback to DownloadServer. Each message is parsed with
 * parseMessage and then dispatched with handleMessage, both against the server given at
 * construction.
 */
package com.tencent.qqpim.service.background;

import com.tencent.qqpim.service.background.aidl.IDownloadServiceCallback;
import com.tencent.qqpim.service.background.aidl.LDownloadMsgParcelable;

class DownloadCallback extends IDownloadServiceCallback.Stub {

    final DownloadServer server;

    DownloadCallback(DownloadServer server) {
        this.server = server;
    }
    
    @Override
    public void notice(LDownloadMsgParcelable message) {
        // A null notice is dropped, so nothing reaches the server.
        if(message != null) {
            DownloadServer.handleMessage(server, DownloadServer.parseMessage(server, message));
        }
    }
}
