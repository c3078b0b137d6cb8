/*
 * Opens a connection to an access server by trying each address DhwConnectStrategy supplies until
 * one confirms, then sends raw bytes over that connection through the shared NetManager.
 * ConnectCallback puts connection progress on the receive queue given to init, and
 * connectWithRetry blocks on that queue for a confirmation. Each attempt's outcome and timing are
 * reported through SoftUseUploadController. receivePackageResult counts successful results per
 * address and writes an address back when its first result is a failure. init must run before
 * connect, because the callbacks and the wait use its queues.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.IConnectStrategy;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.NetTypeUtil;
import com.tencent.belnonor.sdk.sync.datasync.dhw.AccEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.net.SendTask;
import app.report2.SoftUseUploadController;
import network.NetworkChecker;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DhwNetAdapter implements INetAdapter {
    private final String TAG = "DhwNetAdapter";
    private NetManager netManager = null;
    /**
     * Handle of the most recent connect task. sendData, stop and the byte counts all act on it,
     * and startConnectTask stops it before replacing it.
     */
    private TaskHandle connection = null;
    private IConnectStrategy connectStrategy = null;
    private LinkedBlockingQueue<PMessage> receiveQueue = null;
    private LinkedBlockingQueue<PMessage> sendQueue = null;
    /**
     * Last confirmed address. It is the key for ackCounts and the address saved after a failure.
     */
    private AccEntry connectedAddr;
    private String connectedIp = null;
    /**
     * The newest ConnectCallback. onMessage and onStatus from any older callback are dropped, so a
     * superseded connection cannot put a stale confirmation on the receive queue.
     */
    private volatile ConnectCallback activeCallback = null;

    /**
     * Per-address success counts, keyed by host and port joined with no separator.
     */
    private Map<String, Integer> ackCounts = new HashMap<String, Integer>();

    public DhwNetAdapter() {

    }

    @Override
    public boolean isNetAvailable() {
        return false;
    }

    @Override
    public int getNetType() {
        return 0;
    }

    @Override
    public void init(LinkedBlockingQueue<PMessage> receiveMsgQueue,
                     LinkedBlockingQueue<PMessage> sendMsgQueue) {
        this.receiveQueue = receiveMsgQueue;
        this.sendQueue = sendMsgQueue;
    }

    /**
     * Fetches the shared NetManager, stops any previous connection and installs a fresh active
     * callback before starting. Returns false when startTask returns null, for example for a
     * request type DefaultNetManager does not map to a task.
     */
    private boolean startConnectTask(final NetRequest req) {
        netManager = NetEngineProvider.getInstance();
        if (connection != null) {
            netManager.stopTask(connection);
        }
        final ConnectCallback callback = new ConnectCallback();
        activeCallback = callback;
        connection = netManager.startTask(callback, req);
        if (connection != null) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the bytes in a SendTask bound to the current connection handle and reports success
     * when a handle comes back.
     */
    @Override
    public boolean sendData(byte[] data) {
        if (data == null) {
            return false;
        }
        final SendTask sendTask = new SendTask(data);
        final TaskHandle sendConn = netManager.sendData(connection, sendTask);
        if (sendConn != null) {
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        if (netManager != null) {
            netManager.stopTask(connection);
        }
    }

    @Override
    public long getUploadSize() {
        if (netManager != null) {
            return netManager.getUploadSize(connection);
        }
        return 0;
    }

    @Override
    public long getDownloadSize() {
        if (netManager == null) {
            return 0;
        }
        return netManager.getDownloadSize(connection);
    }

    @Override
    public boolean connect() {
        return connectWithRetry();
    }

    private boolean waitForResult(AtomicInteger errCode) {
        return waitForMessage(receiveQueue, errCode);
    }

    private boolean waitForMessage(LinkedBlockingQueue<PMessage> msgQueue, AtomicInteger errCode) {
        return pollMessage(msgQueue, errCode);
    }

    /**
     * Waits up to 40 seconds for one message. A timeout or interruption sets 265, a message other
     * than 4097 puts its arg1 into errCode, and only 4097 succeeds and sets 0. Re-setting the
     * interrupt flag makes the following sleep in connectWithRetry throw, which ends the retry
     * loop.
     */
    private boolean pollMessage(LinkedBlockingQueue<PMessage> msgQueue, AtomicInteger errCode) {
        PMessage msg = null;
        try {
            msg = msgQueue.poll(40, TimeUnit.SECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
        if (msg == null) {
            errCode.set(265);
            return false;
        }
        // 4097: sub-connection established
        if (4097 != msg.msgId) {
            errCode.set(msg.arg1);
            return false;
        }
        errCode.set(0);
        return true;
    }

    /**
     * Each pass takes the next address, starts a connect task if the network is available, and
     * waits for confirmation; a failed pass is reported and followed by a one-second pause. The
     * loop ends on confirmation, on an empty queue, on interruption or after 20 failed passes, and
     * the strategy is released in every case. Example: with six addresses that all fail, six
     * reports are sent, and the seventh pass finds no address and ends without another report.
     */
    public boolean connectWithRetry() {
        prepareStrategy();
        boolean isConnectedConfirm = false;
        int retryIniFail = 0;
        while (true) {
            // Reset on every pass, so costTime measures a single attempt.
            long startTime = System.currentTimeMillis();
            connectedIp = null;
            // Starting at 264 means a pass that never sets a code still reports a failure code.
            AtomicInteger errCode = new AtomicInteger(264);
            AccEntry addr = nextServerAddr();
            if (addr == null) {
                FileLog.logInfo(TAG, "subSyncWorkConnect all addrs have tried");

                long endTime = System.currentTimeMillis();
                final long costTime = endTime - startTime;
                // Only a first pass with no address at all sends a 262 report, with host "null"
                // and port 0. Later exhaustion sends nothing, since each tried address was already
                // reported.
                if (retryIniFail == 0) {
                    errCode.set(262);
                    reportConnectResult(0, errCode.get(), "null", 0, costTime, connectedIp);
                }
                break;
            }

            FileLog.logInfo(TAG, "subSyncWorkConnect addr:" + addr.host + " port:" + addr.port);
            final int timeoutSeconds = getStrategyConnectTime();
            final boolean isAvail = NetworkChecker.isNetworkAvailable(AppContext.context);
            if (isAvail) {
                final boolean ret = tryConnect(addr.host, addr.port, timeoutSeconds, errCode);
                if (ret) {
                    isConnectedConfirm = waitForResult(errCode);
                }
            } else {
                errCode.set(263);
            }

            long endTime = System.currentTimeMillis();
            final long costTime = endTime - startTime;
            if (isConnectedConfirm) {
                FileLog.logInfo(TAG, "subSyncWorkConnect succ addr:" + addr.host + " port:" + addr.port);
                connectedAddr = addr;
                reportConnectResult(1, 0, addr.host, addr.port, costTime, connectedIp);
                break;
            }

            // Keeps a failure report from carrying 0, the code pollMessage uses for success.
            if (errCode.get() == 0) {
                errCode.set(264);
            }
            reportConnectResult(0, errCode.get(), addr.host, addr.port, costTime, connectedIp);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            retryIniFail++;
            if (retryIniFail >= 20) {
                break;
            }
        }
        releaseStrategy();
        FileLog.logInfo(TAG, "subSyncWorkConnect isConnectedConfirm：" + isConnectedConfirm);
        return isConnectedConfirm;
    }

    private boolean tryConnect(String addr, int port, final int connectTimeout, AtomicInteger errCode) {
        FileLog.logInfo(TAG, "actionConnect() addr = " + addr + " port:" + port);
        // Type 2 selects the TCP task in DefaultNetManager, and retry count 10 becomes the
        // priority that routes it to its own worker thread in ThreadTaskManager. No payload is
        // attached at connect time.
        boolean startSubConnection = startConnectTask(NetRequest.create(2, 10, null, addr, port,
                connectTimeout));
        if (!startSubConnection) {
            errCode.set(265);
            return false;
        }
        return true;
    }

    /**
     * Receives events from one connect task and forwards them to the adapter's queues and fields.
     */
    private class ConnectCallback implements TaskListener {

        @Override
        public void onMessage(PMessage message) {
            if (this != activeCallback) {
                return;
            }
            try {
                // This is the queue pollMessage reads, so this is how a 4097 confirmation reaches
                // connectWithRetry.
                receiveQueue.put(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the other two callbacks, this one is not filtered by activeCallback, so every
         * finished task posts obtainMsg(0, 0) to the send queue.
         */
        @Override
        public void onFinished() {
            FileLog.logInfo(TAG, "onSubTaskSened");
            sendQueue.offer(PMessage.obtainMsg(0, 0));
        }

        @Override
        public void onStatus(String originalAddress, String ip, final int port) {
            FileLog.logInfo(TAG, "onConnectBegin originalAddress:" + originalAddress + " ip:" + ip + " port:" + port);
            if (this != activeCallback) {
                return;
            }
            // Kept only for the connect report's IP field; connectWithRetry clears it at the start
            // of each pass.
            connectedIp = ip;
        }
    }

    /**
     * Does nothing until a connection has been confirmed. A success raises the address's count,
     * starting at 1. A failure is ignored once the address has any count; otherwise the address
     * goes to saveFileServerAddr, through a new DhwConnectStrategy when none is held, as is usual
     * after connectWithRetry has released its strategy.
     */
    @Override
    public void receivePackageResult(boolean isSucc) {
        FileLog.logInfo(TAG, "receivePackageResult() isSucc = " + isSucc);
        if (connectedAddr == null || connectedAddr.host == null) {
            return;
        }
        Integer num = ackCounts.get(connectedAddr.host + connectedAddr.port);
        FileLog.logInfo(TAG, "receivePackageResult() num = " + num);
        if (isSucc) {
            if (num == null) {
                ackCounts.put(connectedAddr.host + connectedAddr.port, 1);
            } else {
                ackCounts.put(connectedAddr.host + connectedAddr.port, ++num);
            }
        } else {
            //如果暂时链接是成功的，则不保存
            if (num != null) {
                return;
            }
            if(connectStrategy == null){
                DhwConnectStrategy strategy = new DhwConnectStrategy();
                strategy.saveFileServerAddr(connectedAddr);
            }else{
                connectStrategy.saveFileServerAddr(connectedAddr);
            }

        }
    }

    /**
     * Creates and starts a strategy if none is held, so an address can be drawn even without
     * prepareStrategy.
     */
    private AccEntry nextServerAddr() {
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
            connectStrategy.beginConnect();
        }
        return connectStrategy.getAddr();
    }

    /**
     * Always calls beginConnect, which appends to the queue, so it is meant to run once per
     * connect cycle, before releaseStrategy.
     */
    private void prepareStrategy() {
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
        }
        connectStrategy.beginConnect();
    }

    /**
     * Dropping the reference makes the next connect build a fresh strategy and address list.
     */
    private void releaseStrategy() {
        if (connectStrategy != null) {
            connectStrategy.finishConnect();
            connectStrategy = null;
        }
    }

    private int getStrategyConnectTime() {
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
            connectStrategy.beginConnect();
        }
        return connectStrategy.getConnectTime();
    }

    /**
     * The detail string joins reason, host, port, network type name, subscriber identity, elapsed
     * time and resolved IP with "|". A null host appears as "null" and a null IP as an empty
     * field.
     */
    public void reportConnectResult(final int isConnected, final int reason, String host, final int port, final long time, String ip) {
        String strAddr = host;
        if (strAddr == null) {
            strAddr = "null";
        }
        String strIP = ip;
        if (ip == null) {
            strIP = "";
        }
        String extraMsg = PlatformInfo.getImsi();
        SoftUseUploadController.reportExtended(30086, isConnected, reason, 0, reason + "|" + strAddr + "|" + port + "|" + NetTypeUtil.getNetTypeName() + "|" + extraMsg + "|" + time + "|" + strIP);
    }

}
