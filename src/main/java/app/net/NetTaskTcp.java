/*
 * Runs one TCP connection as a task and reports its progress to a TaskListener as PMessage values.
 * execute connects with the host, port and timeout copied from the NetRequest. On success it posts
 * message 4097 and starts the connection's workers. On failure it posts 4098 with an error code
 * chosen by the exception type. submit wraps subtasks in handles and places them on a bounded
 * queue that the SocketConnection also holds. The connection calls back through the
 * TransferCallback methods, which this class turns into listener messages, status updates and a
 * finish signal.
 */
package app.net;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.libs.netengine.NetRequest;
import com.tencent.wscl.wslib.platform.FileLog;
import sdk.transfer.listener.TransferCallback;
import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskListener;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TCP 网络任务.
 */
public class NetTaskTcp extends Task implements TransferCallback {
    private String host = null;
    private int port = 0;
    /**
     * Default only; the constructor always overwrites it with the request's connect time.
     */
    private int timeout = 15;

    private TaskListener listener = null;
    private SocketConnection connection = null;
    /**
     * Holds at most 5 handles, so submit waits up to 40 seconds for a free slot when it is full.
     */
    private BlockingQueue<TaskHandle> taskQueue = new LinkedBlockingQueue<TaskHandle>(5);

    public NetTaskTcp(TaskListener listener, NetRequest task) {
        this.listener = listener;
        host = task.getHost();
        port = task.getPort();
        timeout = task.getConnectTime();
        // The connection gets this object as its callback and the same queue instance, so handles
        // that submit accepts go to that queue.
        connection = new SocketConnection(this, taskQueue);
    }

    @Override
    public void execute() {
        // A failure has already been reported by tryConnect, so execute just returns and the
        // workers are never started.
        if (!tryConnect(host, port, timeout)) {
            return;
        }

        // 连接成功后，发出链接成功消息
        postMessage(4097, 0, 0, null);

        startWorkers();
    }

    /**
     * 尝试连接到服务器
     */
    private boolean tryConnect(String host, int port, int timeout) {
        try {
            // If connect returns false without throwing, no message is posted; execute only stops.
            return connection.connect(host, port, timeout);
        } catch (UnknownHostException e) {
            FileLog.logError("NetTaskTcp", "tcp connect failed UnknownHostException:" + e.toString());
            // Each catch posts 4098 with its own error code: 257 unknown host, 259 socket error,
            // 258 illegal argument, 260 other I/O error, 261 anything else. UnknownHostException
            // and SocketException extend IOException, so they must stay above it.
            postMessage(4098, 257, 0, null);
        } catch (java.net.SocketException e) {
            FileLog.logError("NetTaskTcp", "tcp connect failed SocketException e:" + e.toString());
            postMessage(4098, 259, 0, null);
        } catch (IllegalArgumentException e) {
            FileLog.logError("NetTaskTcp", "tcp connect failed IllegalArgumentException e:" + e.toString());
            postMessage(4098, 258, 0, null);
        } catch (IOException e) {
            FileLog.logError("NetTaskTcp", "tcp connect failed IOException e:" + e.toString());
            postMessage(4098, 260, 0, null);
        } catch (Throwable e) {
            FileLog.logError("NetTaskTcp", "tcp connect failed Throwable" + e.toString());
            postMessage(4098, 261, 0, null);
        }
        return false;
    }

    @Override
    public void release() {
        // The listener is cleared first, so callbacks that arrive while or after the connection is
        // cancelled post nothing.
        listener = null;

        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (connection != null) {
            connection.cancel();
        }
    }

    private void startWorkers() {
        if (connection != null) {
            connection.startWorkers();
        }
    }

    @Override
    public TaskHandle submit(Task task) {
        if (taskQueue == null) {
            return null;
        }

        try {
            FileLog.logInfo("NetTaskTcp", "addSubTask() 1");
            TaskHandle handle = TaskHandle.of(task);
            FileLog.logInfo("NetTaskTcp", "addSubTask() 2");
            FileLog.logInfo("devlog", "addSubTask : " + Integer.toString(taskQueue.size()));

            // A handle is built but not queued when the socket has stopped, and the caller gets
            // null.
            if (connection.isSocketStopped()) {
                FileLog.logInfo("devlog", "Socket unAvailable return null");
                return null;
            } else {
                // This blocks the calling thread for up to 40 seconds. It returns null if no slot
                // frees up in that time.
                if (!taskQueue.offer(handle, 40, TimeUnit.SECONDS)) {
                    FileLog.logInfo("devlog", "addSubTask queue full return null");
                    return null;
                }
            }

            FileLog.logInfo("NetTaskTcp", "addSubTask() 3");

            return handle;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it, and the method falls
            // through to return null.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    @Override
    public void onMessage(PMessage msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }


    @Override
    public void onResult(int msgType, byte[] byData) {
        // The connection's message type is passed as the info field and the raw bytes as the data
        // of a 4099 message.
        postMessage(4099, 0, msgType, byData);
    }

    @Override
    public void onData(int iTaskId, int iResult, byte[] data, TaskHandle handle) {
        // The task id, result, data and handle are ignored; any data arrival ends the task for the
        // listener.
        notifyFinished(); // 通知完成
    }

    private void postMessage(int type, int err, int info, Object data) {
        if (listener != null) {
            PMessage msg = PMessage.obtainMsg(type, err, info, data);
            listener.onMessage(msg);
        }
    }

    private void notifyListener(String phase, String state, int progress) {
        if (listener != null) {
            listener.onStatus(phase, state, progress);
        }
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }


    @Override
    public long getSentBytes() {
        if (connection != null) {
            return connection.getBytesSent();
        }
        return 0;
    }

    @Override
    public long getRecvBytes() {
        if (connection != null) {
            return connection.getBytesReceived();
        }
        return 0;
    }


    @Override
    public void onProgress(int iTransferedBytes, int iTransferredRealBytes) {

    }

    @Override
    public void onFinish(String phase, String state, int progress) {
        // Progress and phase updates go to the listener's onStatus, not through onMessage.
        notifyListener(phase, state, progress);
    }

    @Override
    public void onStart(int state) {
        // The start state is passed in the error field of a 4101 message.
        postMessage(4101, state, 0, null);
    }
}
