package com.tencent.wscl.wsframework.services.sys.socketclient;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The "WsSocketClient" service: one TCP connection to a server, carrying frames of a 4-byte
 * length and the bytes. connect and the receiving run on a thread of their own; every outcome goes
 * to the observers as a SocketClientEvent.
 */
public class SocketClient {

    private static final String TAG = "SocketClient";
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final List<SocketClientObserver> observers = new ArrayList<SocketClientObserver>();
    private Socket socket = null;
    private DataOutputStream output = null;

    public void addObserver(SocketClientObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Starts connecting; 3001 or 3002 tells the outcome. False only for a missing address.
     */
    public boolean connect(final String addr, final int port) {
        if (addr == null) {
            return false;
        }
        disConnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(addr, port);
            }
        }, TAG).start();
        return true;
    }

    private void runConnection(String addr, int port) {
        Socket s = new Socket();
        DataInputStream input;
        try {
            s.connect(new InetSocketAddress(addr, port), CONNECT_TIMEOUT_MS);
            input = new DataInputStream(s.getInputStream());
            synchronized (this) {
                socket = s;
                output = new DataOutputStream(s.getOutputStream());
            }
        } catch (IOException e) {
            FileLog.logError(TAG, "connect " + addr + ":" + port + " " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            notifyEvent(3002, -1, e.toString(), null);
            return;
        }
        notifyEvent(3001, 0, null, null);
        try {
            while (true) {
                int len = input.readInt();
                if (len < 0) {
                    throw new IOException("bad frame length " + len);
                }
                byte[] data = new byte[len];
                input.readFully(data);
                notifyEvent(3003, 0, null, data);
            }
        } catch (EOFException e) {
            closeIfCurrent(s);
            notifyEvent(4096, 0, null, null);
        } catch (IOException e) {
            boolean current = closeIfCurrent(s);
            // A socket closed by disConnect ends as a plain close.
            notifyEvent(current ? 3005 : 4096, current ? -1 : 0, e.toString(), null);
        }
    }

    private synchronized boolean closeIfCurrent(Socket s) {
        boolean current = (socket == s);
        if (current) {
            socket = null;
            output = null;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return current;
    }

    public void disConnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            output = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes one frame; false when there is no connection or writing fails.
     */
    public boolean send(byte[] data) {
        if (data == null) {
            return false;
        }
        synchronized (this) {
            if (output == null) {
                return false;
            }
            try {
                output.writeInt(data.length);
                output.write(data);
                output.flush();
            } catch (IOException e) {
                FileLog.logError(TAG, "send " + e);
                return false;
            }
        }
        notifyEvent(3006, 0, null, data);
        return true;
    }

    private void notifyEvent(int type, int errCode, String exception, byte[] data) {
        SocketClientEvent event = new SocketClientEvent();
        event.type = type;
        event.errCode = errCode;
        event.exception = exception;
        event.data = data;
        List<SocketClientObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<SocketClientObserver>(observers);
        }
        for (SocketClientObserver observer : copy) {
            observer.notifySocketClientObserver(event);
        }
    }
}
