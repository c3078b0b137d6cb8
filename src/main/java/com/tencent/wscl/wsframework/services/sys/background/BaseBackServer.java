/*
 * Base for a background server that replies to a client through a SendListener set by bind, which
 * must run first. Each send helper fills a fresh Message from Message.obtain and routes it through
 * sendToClient, while the stop notice is built apart from them.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.backgroundservice.SendListener;
import com.tencent.wscl.wslib.platform.Logger;

public abstract class BaseBackServer {
    protected SendListener clientListener = null;
    private int serverId = -1;

    public final void bind(SendListener listener, int id) {
        this.clientListener = listener;
        this.serverId = id;
    }

    public abstract void handleMessage(Message msg);

    /**
     * Returns false and sends nothing when bind has not supplied a listener; otherwise returns
     * true whatever sendMessage reports.
     */
    protected boolean sendToClient(Message msg) {
        boolean result = false;
        if (this.clientListener == null) {
            Logger.e("BaseBackServer", "sendMessageToClient mClinetMessenger is null");
        } else {
            result = true;
            Logger.v("BaseBackServer", "sendMessageToClient what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            // Overwrites the caller's what, so bind(listener, 5) then sendArg(7) delivers what 5
            // and arg1 7, while the log line above still shows the old what.
            msg.what = this.serverId;
            this.clientListener.sendMessage(msg);
        }

        return result;
    }

    protected boolean sendArg(int arg1) {
        Message msgToClient = Message.obtain();
        msgToClient.arg1 = arg1;
        return this.sendToClient(msgToClient);
    }

    protected boolean sendWithObject(int arg1, Object obj) {
        Message msgToClient = Message.obtain();
        msgToClient.arg1 = arg1;
        msgToClient.obj = obj;
        return this.sendToClient(msgToClient);
    }

    protected boolean sendWithArgs(int arg1, int arg2, Object obj) {
        Message msgToClient = Message.obtain();
        msgToClient.arg1 = arg1;
        msgToClient.arg2 = arg2;
        msgToClient.obj = obj;
        return this.sendToClient(msgToClient);
    }

    protected void notifyServerStopped() {
        if (this.clientListener != null) {
            Message msg = Message.obtain();
            // Here the id moves to arg1 under the fixed what 257, so after bind(listener, 5) the
            // client gets what 257 and arg1 5.
            msg.what = 257;
            msg.arg1 = this.serverId;
            this.clientListener.sendMessage(msg);
        }

    }
}
