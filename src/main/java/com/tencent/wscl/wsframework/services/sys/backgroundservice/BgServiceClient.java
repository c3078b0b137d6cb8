/*
 * Connects to the background service lazily on the first send and buffers messages until the link
 * is ready. A state field guarded by the messageQueue lock decides whether a message starts a
 * connection, waits in the queue, or goes straight out through ClientMessageCenter. onConnected
 * installs the sender and flushes the queue, and onDisconnected resets to UNCONNECT so the next
 * send reconnects.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

import app.AppContext;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BgServiceClient implements BgServiceApi {
    private static final String TAG = "BgServiceClient";

    private enum ConnectionState {
        UNCONNECT,
        CONNECTING,
        CONNECTED
    }

    private final LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<>();


    private volatile ConnectionState state = ConnectionState.UNCONNECT;

    private final ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onConnected(final MessageSender sendListener) {
            FileLog.logInfo(TAG, "onConnect begin");
            center.setSender(sendListener);
            // The state switch and the flush run under the lock that sendMessage uses. A
            // concurrent message therefore either joins the queue before the flush or goes out
            // after it, so send order holds.
            synchronized (messageQueue) {
                state = ConnectionState.CONNECTED;
                BgServiceClient.this.flushPendingMessages();
            }
            FileLog.logInfo(TAG, "onConnect end");
        }

        @Override
        public void onDisconnected() {
            // Set outside the lock. The next sendMessage sees UNCONNECT and binds again.
            state = ConnectionState.UNCONNECT;
            center.setSender(null);
        }
    };




    private final ClientMessageCenter center =
            new ClientMessageCenter();

    private final BackgroundConnection connection = new BackgroundConnect();

    BgServiceClient() {
        connection.setReceiver(center);
    }

    @Override
    public void registerListener(MessageListener listener, List<Integer> what) {
        center.registerListener(listener, what);
    }

    @Override
    public void unregisterListener(MessageListener listener) {
        center.unregisterListener(listener);
    }

    @Override
    public boolean sendMessage(Message message) {
        FileLog.logInfo(TAG, "BgTask sendMessage ");

        synchronized (messageQueue) {
            if (state == ConnectionState.UNCONNECT) {
                FileLog.logInfo(TAG, "sendMessage() background message UNCONNECT");
                state = ConnectionState.CONNECTING;
                messageQueue.add(message);
                // connect only begins binding, and onConnected comes later. If the bind fails, the
                // state stays CONNECTING and messages keep queuing.
                connection.connect(AppContext.context, connectCallback);
                FileLog.logInfo(TAG, "sendMessage() background message UNCONNECT END");
            } else if (state == ConnectionState.CONNECTED) {
                FileLog.logInfo(TAG, "sendMessage() background message CONNECTED");
                boolean result = center.sendMessage(message);
                FileLog.logInfo(TAG, "sendMessage() background message CONNECTED END result=" + result);
            } else if (state == ConnectionState.CONNECTING) {
                FileLog.logInfo(TAG, "sendMessage() background message CONNECTING");
                // 在连接未建立之前,发送的消息放在消息队列中缓存,在onConnect()被触发的时候调用flushPendingMessages()
                messageQueue.add(message);
                FileLog.logInfo(TAG, "sendMessage() background message CONNECTING END");
            }
        }
        return true;
    }


    @Override
    public void disconnect() {
        connection.disconnect();
    }


    private void flushPendingMessages() {
        synchronized (messageQueue) {
            if (messageQueue.size() <= 0) {
                return;
            }
            for (Message message : messageQueue) {
                // Sends a copy made by Message.obtain for each queued message, then clears the
                // queue whatever the send results.
                center.sendMessage(Message.obtain(message));
            }
            messageQueue.clear();
        }
    }

}
