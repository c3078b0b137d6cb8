/*
 * Keeps one TCP connection whose frames are a 4-byte big-endian length followed by the body.
 * connect asks the ListMatcher for main and backup addresses, lets TcpConnector open the socket,
 * stores its socket and streams under lock, registers the socket and starts a receive thread. send
 * frames a payload and writes it to the stored output stream, returning 0 or a negative code
 * instead of throwing. The receive thread reads frames until stopped is set and posts each body to
 * ConnectionListener.onReceive; on an unexpected error it reports onError, closes, then reports
 * onRecovered. output is only set by a successful connect, so send called before one returns
 * -320000.
 */
package app.sylatro;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import network.NetworkChecker;
import app.AppContext;

/**
 * TCP网络层
 */
public class TcpClient {

    /**
     * Receives error and recovery reports from the receive thread and each frame body from a
     * posted task.
     */
    private ConnectionListener listener;
    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;

    /**
     * Guards socket and the stream fields where connect, isConnected and close assign or check
     * them.
     */
    private final Object lock = new Object();

    /** 标示是否已经停止工作 */
    private volatile boolean stopped = true;

    /** client 即将关闭的标志 */
    private boolean closing = false;

    /** 接收线程 */
    private Thread receiveThread;

    private SharkNetwork environment;
    private ListMatcher packageProvider;

    /**
     * context is not stored; the network check in connect uses AppContext.context.
     */
    TcpClient(Context context, ConnectionListener listener, ListMatcher packageProvider, SharkNetwork environment) {
        this.listener = listener;
        this.packageProvider = packageProvider;
        this.environment = environment;
    }

    /**
     * Returns 0 on success, -220000 when no network is available, or the non-zero code
     * TcpConnector.connect returns.
     */
    int connect(boolean closeOldConn) {
        if (closeOldConn) {
            // close(false, true) sets closing, so a receive thread still running on the old socket
            // stops quietly instead of calling onError; closing is cleared again only after a new
            // connection succeeds.
            close(false, true);
        }
        //无网络，马上返回失败
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            return -220000;
        }

        ArrayList<String> mains = new ArrayList<String>();
        ArrayList<String> backups = new ArrayList<String>();
        // Fills both lists in place; TcpConnector then gets them as main and backup candidates.
        packageProvider.matches(mains, backups);


        // 建立连接
        TcpConnector conn = new TcpConnector(environment, packageProvider);
        int code = conn.connect(mains, backups);
        if (code == 0) {
            // 连接建立成功，绑定连接参数
            synchronized (lock) {
                socket = conn.socket;
                input = conn.input;
                output = conn.output;
            }
            // Device info and SocketRegistry both get the new socket; close removes it from
            // SocketRegistry again.
            environment.getDeviceInfo().setSocket(conn.socket);
            SocketRegistry.addSocket(conn.socket);

            // Both flags are reset before the thread starts, because receiveLoop exits at once
            // while stopped is true and treats errors as expected while closing is true.
            closing = false;
            stopped = false;

            // 启动接收线程
            startReceiveThread();
        }

        return code;
    }

    /**
     * Returns -10 for a null request or payload, -17 for a canceled request, -330000 on a
     * SocketException, -320000 on any other throwable, and 0 once the whole frame is written.
     */
    int send(SharkNetwork.PendingRequest pr, byte[] data) {
        if (pr == null || data == null) {
            return -10;
        }
        if (pr.isCanceled()) {
            return -17;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bao);

            // 4字节包长度，跟上包内容
            dout.writeInt(data.length);
            dout.write(data);

            // Building the frame in memory lets header and body go out in one write; a 300-byte
            // payload gives a 304-byte frame starting 00 00 01 2C.
            byte[] reqEntity = bao.toByteArray();

            output.write(reqEntity);
            // The recorder gets the frame length including the 4 header bytes.
            environment.config.getPacketRecorder().record("TcpNetwork", 40, pr, 0, reqEntity.length);

            return 0; // 没有异常即表示发送成功
        } catch (SocketException e) {
            return -330000;
        } catch (Throwable exp) {
            return -320000;
        }
    }

    /**
     * True only while a socket is stored, not closed and connected.
     */
    boolean isConnected() {
        synchronized (lock) {
            return (socket != null && (!socket.isClosed()) && socket.isConnected());
        }
    }

    /**
     * Sets stopped so the receive loop ends; force false also sets closing, marking the shutdown
     * as expected so receiveLoop does not call onError. Returns 0, or -900000 if socket.close
     * throws, in which case the socket is neither unregistered nor cleared.
     */
    int close(boolean force, boolean force2) {
        int code = 0;
        stopped = true;

        if (!force) {
            closing = true;
        }

        try {
            synchronized (lock) {
                if (null != socket && !socket.isClosed()) {
                    socket.close();
                    SocketRegistry.removeSocket(socket);
                    socket = null;
                }
            }
        } catch (Throwable e) {
            code = -900000;
        }
        return code;
    }

    /**
     * Each successful connect starts a new thread; the field holds only the latest one.
     */
    private void startReceiveThread() {
        receiveThread = new Thread("RcvThread") {
            @Override
            public void run() {
                receiveLoop();
            }
        };

        //关键监听函数上调高优先级
        receiveThread.setPriority(10);
        receiveThread.start();
    }

    /**
     * 接收数据线程，循环接收数据
     * 数据以4个字节表示包长度，跟上包内容
     */
    private void receiveLoop() {
        int size = 0;
        // Each pass reads one frame; the normal path continues, and every catch falls through to
        // the break, so any exception ends the thread.
        while (!stopped) {
            try {
                // 先读取包长度信息
                size = input.readInt();
                // Lengths at or above maxResponseSize are rejected before reading the body; the
                // RuntimeException lands in the Throwable branch with code 12.
                if (size >= environment.config.settings.maxResponseSize) {
                    throw new RuntimeException("Resp data must not be large than " + environment.config.settings.maxResponseSize + ", size: " + size);
                }
                // A null result from StreamUtil.readBytes drops the frame and the loop reads the
                // next header.
                byte[] decompress = StreamUtil.readBytes(input, 0, size, null);
                if (decompress == null) {
                    continue;
                }

                notifyReceived(decompress);
                continue;
            } catch (SocketException ce) {
                if (!closing) {
                    listener.onError(10, ce);
                    close(true, false);
                    listener.onRecovered(10, ce);
                } else {
                    // During an expected shutdown an error only stops the loop, with no listener
                    // calls.
                    stopped = true;
                }
            } catch (EOFException eof) {
                if (!closing) {
                    listener.onError(11, eof);
                    close(true, false);
                    listener.onRecovered(11, eof);
                } else {
                    stopped = true;
                }
            } catch (Throwable e) {
                if (!closing) {
                    listener.onError(12, e);
                    close(true, false);
                    listener.onRecovered(12, e);
                } else {
                    stopped = true;
                }
            }

            break;
        }

        // After an unexpected error closing is still false, so this call sets it and tries the
        // close again; after an expected shutdown it is skipped.
        if (!closing) {
            close(false, false);
        }
    }

    /**
     * Hands data to a posted task so the listener runs off the receive thread; any exception from
     * onReceive is caught and dropped inside the task.
     */
    private void notifyReceived(final byte[] data) {
        NamedTask tsk = new NamedTask() {
            @Override
            public void execute() {
                try {
                    listener.onReceive(data);
                } catch (Throwable e) {
                }
            }
        };
        environment.config.postTask(tsk, "shark-notifyOnReceiveData-in-queue");
    }

    /**
     * onError and onRecovered get code 10, 11 or 12 and the caught throwable; onReceive gets a
     * frame body without its length header.
     */
    interface ConnectionListener {
        void onError(int errCode, Object err);
        void onReceive(byte[] data);
        void onRecovered(int errCode, Object err);
    }

}
