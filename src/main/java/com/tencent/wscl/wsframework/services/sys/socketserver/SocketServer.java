package com.tencent.wscl.wsframework.services.sys.socketserver;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The accepted connections of a TCP server, each named by a SocketTicket, carrying frames of a
 * 4-byte length and the bytes. Every connection reads on a thread of its own; what happens on it
 * goes to notify, a broken connection as a close (4003) with the error's text.
 */
public abstract class SocketServer {

    private static final String TAG = "SocketServer";

    private final Map<SocketTicket, DataOutputStream> outputs = new HashMap<SocketTicket, DataOutputStream>();
    private int nextId = 0;

    /**
     * Takes an accepted socket in and starts reading it.
     */
    protected SocketTicket addConnection(final Socket socket) throws IOException {
        final SocketTicket ticket;
        synchronized (outputs) {
            ticket = new SocketTicket(socket, ++nextId);
            outputs.put(ticket, new DataOutputStream(socket.getOutputStream()));
        }
        final DataInputStream input = new DataInputStream(socket.getInputStream());
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(ticket, input);
            }
        }, TAG + ticket.id).start();
        return ticket;
    }

    private void readLoop(SocketTicket ticket, DataInputStream input) {
        try {
            while (true) {
                int len = input.readInt();
                if (len < 0) {
                    throw new IOException("bad frame length " + len);
                }
                byte[] data = new byte[len];
                input.readFully(data);
                notify(4005, 0, null, data);
            }
        } catch (EOFException e) {
            if (removeConnection(ticket)) {
                notify(4003, 0, null, null);
            }
        } catch (IOException e) {
            if (removeConnection(ticket)) {
                notify(4003, -1, e.toString(), null);
            }
        }
    }

    /**
     * True when the ticket was still open.
     */
    private boolean removeConnection(SocketTicket ticket) {
        boolean open;
        synchronized (outputs) {
            open = outputs.remove(ticket) != null;
        }
        try {
            ticket.socket.close();
        } catch (IOException ignored) {
        }
        return open;
    }

    /**
     * Writes one frame to the ticket's connection; false when it is closed or writing fails.
     */
    public boolean send(SocketTicket ticket, byte[] data) {
        if (ticket == null || data == null) {
            return false;
        }
        DataOutputStream output;
        synchronized (outputs) {
            output = outputs.get(ticket);
        }
        if (output == null) {
            return false;
        }
        try {
            synchronized (output) {
                output.writeInt(data.length);
                output.write(data);
                output.flush();
            }
        } catch (IOException e) {
            FileLog.logError(TAG, "send " + e);
            return false;
        }
        notify(3006, 0, null, data);
        return true;
    }

    /**
     * Closes the ticket's connection; the close is reported like one from the peer.
     */
    public void disconnect(SocketTicket ticket) {
        if (removeConnection(ticket)) {
            notify(4003, 0, null, null);
        }
    }

    protected abstract void notify(int msgType, int errCode, String exception, byte[] data);
}
