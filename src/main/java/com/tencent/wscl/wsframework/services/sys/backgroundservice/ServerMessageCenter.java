/*
 * Routes messages arriving at the service. Values of what from 256 to 259 are control messages:
 * 256 records the client's reply Messenger from a start request, 257 removes a server by the id in
 * arg1, and 259 runs the finish check. Any other what is a server id, and that server is built on
 * first use from ServerRegistry, cached in handlers, and given the message. Servers answer through
 * sendMessage, and FinishCallback fires when a removal or check finds no servers left.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.RequestStartServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;
import com.tencent.wscl.wsframework.services.sys.background.ServerRegistry;
import com.tencent.wscl.wslib.platform.FileLog;

public class ServerMessageCenter implements MessageReceiver, MessageSender {
    private static final String TAG = "ServerMessageCenter";

    private final FinishCallback finishCallback;
    private final SparseArray<BackgroundServer> handlers = new SparseArray<BackgroundServer>();
    /**
     * Client Messenger from the last start request, used when an outgoing message has no replyTo.
     */
    private Messenger remoteMessenger = null;

    public ServerMessageCenter(final FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    @Override
    public void onReceiveMessage(final Message msg) {
        int appID = msg.what;
        FileLog.logInfo(TAG, "ServerMessageCenter onReceiveMessage msg what = " + appID);
        switch (appID) {
            case 256:
            case 257:
            case 258:
            case 259:
                dispatchLocal(msg);
                break;
            default:
                synchronized (this) {
                    BackgroundServer service = handlers.get(appID);
                    // If ServerRegistry has no provider for the id, no server is made and the
                    // message is dropped.
                    if (service == null) {
                        ServerProvider provider = ServerRegistry.lookup(appID);
                        if (provider != null) {
                            service = provider.createServer();
                            service.setClient(ServerMessageCenter.this, appID);
                            handlers.put(appID, service);
                        }
                    }

                    if (service != null) {
                        // The server's messenger is refreshed from each message's replyTo, which
                        // the client-side sender sets on every message.
                        service.setMessenger(msg.replyTo);
                        service.handleMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public boolean sendMessage(final Message msg) {
        try {
            // A server sending 257 with its id in arg1 asks to be removed. Nothing reaches the
            // client, and the finish check follows.
            if (msg.what == 257) {
                int serverId = msg.arg1;
                synchronized (this) {
                    handlers.remove(serverId);
                }
                checkFinished();
                return true;
            }
            if (msg.replyTo != null) {
                FileLog.logInfo(TAG, "replyMessage() what = " + msg.what +
                        " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
                msg.replyTo.send(msg);
            } else if (remoteMessenger != null) {
                FileLog.logInfo(TAG, "sendMessage() what = " + msg.what +
                        " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
                remoteMessenger.send(msg);
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void dispatchLocal(final Message msg) {
        // 258 matches no case here and is ignored.
        switch (msg.what) {
            case 256:
                registerServer(msg);
                break;
            case 257: {
                int serverId = msg.arg1;
                unregisterServer(serverId);
            }
            break;
            case 259:
                checkFinished();
                break;
        }
    }


    private void registerServer(Object obj) {
        FileLog.logInfo(TAG, "doRegisterServer()");

        if (obj == null) {
            FileLog.logError(TAG, "doRegisterServer obj is null");
            return;
        }

        Message msg = null;
        RequestStartServer req = null;

        msg = (Message)obj;
        Bundle data = msg.getData();
        if (data != null) {
            // Uses the same key and class loader as BackgroundConnect.requestStart. msg.obj is
            // tried only if the Bundle gives no request.
            data.setClassLoader(RequestStartServer.class.getClassLoader());
            try {
                req = data.getParcelable(RequestStartServer.class.getSimpleName());
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            FileLog.logInfo(TAG, "from bundle, req=" + req);
        }

        if (req == null) {
            if (msg.obj == null) {
                return;
            }
            if (msg.obj instanceof RequestStartServer) {
                req = (RequestStartServer)msg.obj;
            }
            FileLog.logInfo(TAG, "from obj, req=" + req);
        }

        if (req != null) {
            remoteMessenger = req.messenger;
        }
    }

    private void unregisterServer(int serverId) {
        FileLog.logInfo(TAG, "doUnRegisterServer() serverId = " + serverId);

        synchronized (this) {
            handlers.remove(serverId);
        }
        checkFinished();
    }

    private void checkFinished() {
        FileLog.logInfo(TAG, "isFinish()");

        // Example: a 257 for the only cached server empties the table and calls onFinished, and a
        // 259 before any server was created calls it too.
        if (handlers.size() == 0) {
            finishCallback.onFinished();
        }
    }

    public interface FinishCallback {
        void onFinished();
    }
}
