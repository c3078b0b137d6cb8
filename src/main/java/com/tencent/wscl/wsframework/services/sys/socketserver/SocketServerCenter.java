package com.tencent.wscl.wsframework.services.sys.socketserver;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The "WsSocketServerCenter" service: listens on a port and accepts connections on a thread of
 * its own, and tells its observers of each accept, failure, frame and close.
 */
public class SocketServerCenter extends SocketServer {

    private static final String TAG = "SocketServerCenter";

    private final List<SocketServerObserver> observers = new ArrayList<SocketServerObserver>();
    private ServerSocket serverSocket = null;

    public void registerObserver(SocketServerObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Listening on the port already open goes on; another port closes the old one first.
     */
    public void startListen(final int port) {
        final ServerSocket listening;
        synchronized (this) {
            if (serverSocket != null && !serverSocket.isClosed()) {
                if (serverSocket.getLocalPort() == port) {
                    return;
                }
                closeQuietly(serverSocket);
            }
            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                FileLog.logError(TAG, "listen " + port + " " + e);
                closeQuietly(serverSocket);
                serverSocket = null;
                notifyConnected(4002, -1, e.toString(), null);
                return;
            }
            listening = serverSocket;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(listening);
            }
        }, TAG).start();
    }

    private void acceptLoop(ServerSocket listening) {
        while (true) {
            Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                synchronized (this) {
                    if (serverSocket != listening) {
                        return; // closed by stopListen or a new startListen
                    }
                }
                notifyConnected(4002, -1, e.toString(), null);
                return;
            }
            try {
                SocketTicket ticket = addConnection(socket);
                notifyConnected(4001, 0, null, ticket);
            } catch (IOException e) {
                closeQuietly(socket);
                notifyConnected(4002, -1, e.toString(), null);
            }
        }
    }

    public synchronized void stopListen() {
        if (serverSocket != null) {
            ServerSocket s = serverSocket;
            serverSocket = null;
            closeQuietly(s);
        }
    }

    /**
     * The port listened on, -1 when not listening.
     */
    public synchronized int getListenPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    private void notifyConnected(int type, int errCode, String exception, SocketTicket ticket) {
        SocketServerMessage msg = new SocketServerMessage();
        msg.msgType = type;
        msg.errCode = errCode;
        msg.exception = exception;
        for (SocketServerObserver observer : copyObservers()) {
            observer.onSocketConnected(msg, ticket);
        }
    }

    @Override
    protected void notify(int msgType, int errCode, String exception, byte[] data) {
        SocketServerMessage msg = new SocketServerMessage();
        msg.msgType = msgType;
        msg.errCode = errCode;
        msg.exception = exception;
        msg.data = data;
        for (SocketServerObserver observer : copyObservers()) {
            observer.onSocketServerChanged(msg);
        }
    }

    private List<SocketServerObserver> copyObservers() {
        synchronized (observers) {
            return new ArrayList<SocketServerObserver>(observers);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
