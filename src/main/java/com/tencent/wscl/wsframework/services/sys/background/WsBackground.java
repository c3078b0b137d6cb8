package com.tencent.wscl.wsframework.services.sys.background;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageSender;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * The "WsBackground" service: the table of background apps a module registers by id (its
 * BaseBackgroundConfig), each a client the foreground calls and a server that does the work.
 * Messages a client sends run in its server on the background thread that start opens; what a
 * server sends back runs in its client on the main thread. msg.what carries the app id both ways.
 */
public class WsBackground implements BackgroundConnector, MessageSender {

    private static final String TAG = "WsBackground";

    private final SparseArray<BackgroundClient> clients = new SparseArray<BackgroundClient>();
    private final SparseArray<BackgroundServer> servers = new SparseArray<BackgroundServer>();

    private final Handler clientHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BackgroundClient client = getClient(msg.what);
            if (client != null) {
                client.handleBackgroundMessage(msg);
            }
        }
    };

    private HandlerThread serverThread = null;
    private Handler serverHandler = null;

    /**
     * A later registration of the same id replaces the earlier pair.
     */
    synchronized void register(int id, BackgroundClient client, BackgroundServer server) {
        client.bind(this, id);
        server.setClient(this, id);
        clients.put(id, client);
        servers.put(id, server);
    }

    /**
     * Opens the background thread; a second start while running does nothing.
     */
    public synchronized void start(Context context) {
        if (serverThread != null) {
            return;
        }
        serverThread = new HandlerThread(TAG);
        serverThread.start();
        serverHandler = new Handler(serverThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BackgroundServer server;
                synchronized (WsBackground.this) {
                    server = servers.get(msg.what);
                }
                if (server == null) {
                    FileLog.logError(TAG, "no server for " + msg.what);
                    return;
                }
                server.handleMessage(msg);
            }
        };
    }

    /**
     * Closes the background thread; messages still queued for the servers are dropped.
     */
    public synchronized void stop() {
        if (serverThread == null) {
            return;
        }
        serverThread.quit();
        serverThread = null;
        serverHandler = null;
    }

    public synchronized boolean isStarted() {
        return serverThread != null;
    }

    /**
     * Attaching succeeds once the background runs.
     */
    public void attach(Context context, BackgroundAttachListener listener) {
        boolean started = isStarted();
        if (listener != null) {
            listener.onBackgroundAttached(started);
        }
    }

    @Override
    public boolean connect(Context context, ConnectCallback callback) {
        boolean started = isStarted();
        if (callback != null) {
            callback.onResult(started);
        }
        return started;
    }

    public synchronized BackgroundClient getClient(int id) {
        return clients.get(id);
    }

    /**
     * From a client to its server. False while the background is not started.
     */
    synchronized boolean sendToServer(Message msg) {
        if (serverHandler == null) {
            FileLog.logError(TAG, "sendToServer " + msg.what + " background not started");
            return false;
        }
        return serverHandler.sendMessage(msg);
    }

    /**
     * From a server to its client.
     */
    @Override
    public boolean sendMessage(Message msg) {
        return clientHandler.sendMessage(msg);
    }
}
