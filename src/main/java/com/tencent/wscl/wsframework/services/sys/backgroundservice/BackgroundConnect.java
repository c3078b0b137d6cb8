/*
 * Client-side link to the background service. connect() starts and binds WsBackgroundService. Once
 * bound, the service binder is wrapped in serviceMessenger, a start request carrying the reply
 * Messenger is sent, and the ConnectCallback receives a MessageSender. Messages sent through that
 * sender carry replyTo set to replyMessenger, and answers come back through ConnectorHandler to
 * the MessageReceiver. serviceMessenger is null before binding and after the connection is lost,
 * and sends fail while it is null.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.wscl.wsframework.services.sys.background.RequestStartServer;
import com.tencent.wscl.wsframework.services.sys.background.WsBackgroundService;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

public class BackgroundConnect implements BackgroundConnection {
    private final static String TAG = BackgroundConnect.class.getSimpleName() + "BackgroundConnect";

    private Context context = null;
    private Messenger serviceMessenger;
    private MessageReceiver receiver;
    private ConnectCallback callback;
    /**
     * Set from the result of bindService. unbindIfBound relies on it so that unbindService runs
     * only for a binding that was made.
     */
    private boolean bound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLog.logVerbose(TAG, "on Service is connected!");
            serviceMessenger = new Messenger(service);
            // The start request goes out before callback.onConnected hands out the sender, so the
            // service gets the reply Messenger ahead of later messages.
            requestStart(replyMessenger);
            callback.onConnected(sendListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            callback.onDisconnected();
            FileLog.logVerbose(TAG, "on Service is disconnected!");
        }
    };

    private final MessageSender sendListener = new MessageSender() {
        @Override
        public boolean sendMessage(final Message message) {
            FileLog.logInfo(TAG, "BgTask sendMessage");
            if (serviceMessenger == null) {
                FileLog.logInfo(TAG, "BgTask mServiceMessenger == null");
                return false;
            }
            try {
                FileLog.logInfo(TAG, "BgTask ISendListener sendMessage begin"
                        + " arg1 = " + message.arg1 + " arg2 = " + message.arg2);
                // Every message is stamped with replyMessenger so the service can answer this
                // client.
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
                FileLog.logInfo(TAG, "BgTask ISendListener sendMessage end");
            } catch (Exception e) {
                FileLog.logError(TAG, "BgTask " + e.toString());
                e.printStackTrace();
                return false;
            }
            return true;
        }
    };

    private final Messenger replyMessenger = new Messenger(new ConnectorHandler(this));

    BackgroundConnect() {

    }

    @Override
    public void setReceiver(final MessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void connect(final Context context, final ConnectCallback callback) {
        this.context = context;
        this.callback = callback;

        try {
            // Starting the service as well as binding it keeps it alive after unbind until
            // disconnect() stops it. Errors are only logged, so a failed bind leaves bound false
            // and the callback is never called.
            context.startService(createServiceIntent(context));
            bound = context.bindService(createServiceIntent(context), serviceConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void disconnect() {
        // connect() must have run first, since context is only set there.
        FileLog.logDebug(TAG, "disConnect()");
        unbindIfBound(context);
        context.stopService(createServiceIntent(context));
    }

    static class ConnectorHandler extends Handler {
        WeakReference<BackgroundConnect> connectorRef;

        ConnectorHandler(BackgroundConnect connector) {
            connectorRef = new WeakReference<>(connector);
        }

        @Override
        public void dispatchMessage(final Message msg) {
            final int appID = msg.what;
            FileLog.logVerbose(TAG, "dispatchMessage appId:" + appID + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            final BackgroundConnect connector = connectorRef.get();
            if (connector == null)
                return;

            // Messages whose what is 4096 go to handleFrameMessage. Others go to the receiver, or
            // are dropped if no receiver is set or the connector has been collected.
            if (4096 == appID) {
                connector.handleFrameMessage(msg);
            } else if (connector.receiver != null) {
                connector.receiver.onReceiveMessage(msg);
            }
        }
    }

    /**
     * 处理背景框架消息
     */
    private void handleFrameMessage(final Message msg) {
        if (msg.what == 256) {
            FileLog.logDebug(TAG, "handleFrameMessage 服务框架消息");
        }
    }

    private void unbindIfBound(final Context context) {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    private void requestStart(final Messenger messenger) {
        final RequestStartServer req = new RequestStartServer();
        req.messenger = messenger;

        final Message msg = Message.obtain();
        msg.what = 256;

        final Bundle data = new Bundle();
        // The key and class loader match what ServerMessageCenter.registerServer uses to read the
        // request back.
        data.setClassLoader(req.getClass().getClassLoader());
        data.putParcelable(req.getClass().getSimpleName(), req);
        msg.setData(data);

        sendToBackground(msg);
    }

    private void sendToBackground(final Message message) {
        // Overwrites what with 256, the value ServerMessageCenter handles as a start request.
        // Nothing is sent while unbound.
        message.what = 256;
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            FileLog.logError(TAG, "sendMsgToBackgroundFramework e:" + e.toString());
        }
    }

    private Intent createServiceIntent(final Context context) {
        return new Intent(context, WsBackgroundService.class);
    }
}
