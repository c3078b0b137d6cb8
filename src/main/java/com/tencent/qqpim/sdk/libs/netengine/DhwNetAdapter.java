/*
 * Opens a connection through the shared NetEngine by trying addresses from a DhwConnectStrategy in
 * turn, then carries data over the task that connected. connectWithRetry takes an address, starts
 * a stream task for it and blocks on the receive queue for the first message the task's listener
 * delivers, with message id 4097 meaning success. Each attempt's outcome is recorded to
 * performance stats before the next address is tried. sendData and stop act on the task kept from
 * the last start, and receivePackageResult counts successes per connected address and hands that
 * address to the strategy when a failure comes before any success. init must supply both queues
 * before connect runs.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.netadapter.interfaces.IConnectStrategy;
import com.tencent.qqpim.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.libs.netengine.transport.DataPacket;
import com.tencent.qqpim.sdk.libs.task.MessageListener;
import com.tencent.qqpim.sdk.libs.task.TaskWrapper;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.NetworkTypeUtil;
import com.tencent.qqpim.sdk.sync.datasync.dhw.ServerAddress;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.net.NetStateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/***
 * 
 * DHW传输通道实现
 *
 *
 */
public class DhwNetAdapter implements INetAdapter {
    private final String TAG = "DhwNetAdapter";
    private NetEngine netManager = null;
    private TaskWrapper task = null;
    private IConnectStrategy connectStrategy = null;
    /**
     * Filled by ConnectMessageListener.handleMessage and drained by pollResult while connecting.
     */
    private LinkedBlockingQueue<PMessage> receiveQueue = null;
    /**
     * Receives an empty PMessage(0, 0) each time a started task calls onStart.
     */
    private LinkedBlockingQueue<PMessage> sendQueue = null;
    /**
     * 连接地址
     */
    private String connectedIp = null;
    /**
     * 统计
     */
    private Map<String, Integer> addrSuccessCount = new HashMap<String, Integer>();
    /**
     * Address of the last successful connect; receivePackageResult keys its counts on it and
     * returns early while it is null.
     */
    private ServerAddress lastAddr;

    public DhwNetAdapter() {
    }

    @Override
    public void init(LinkedBlockingQueue<PMessage> receive, LinkedBlockingQueue<PMessage> send) {
        this.receiveQueue = receive;
        this.sendQueue = send;
    }

    /**
     * The engine is fetched from NetManagerProvider on each start and the returned wrapper
     * replaces the previous task; false means the engine created no task for the request.
     */
    private boolean startTask(NetRequest param) {
        this.netManager = NetManagerProvider.getInstance();
        ConnectMessageListener listener = new ConnectMessageListener();
        this.task = netManager.startTask(listener, param);
        return this.task != null;
    }

    /***
     * 
     * 发送数据
     * 
     */
    @Override
    public boolean sendData(byte[] data) {
        // Null data returns false without reaching the engine; true only means the engine returned
        // a wrapper for the packet. It relies on netManager and task set by an earlier startTask.
        boolean succ = false;
        if (null != data) {
            DataPacket packet = new DataPacket(data);
            TaskWrapper taskResult = netManager.sendData(task, packet);
            if (null != taskResult) {
                succ = true;
            }
        }
        return succ;
    }

    @Override
    public void stop() {
        // Before any start there is no engine, so this does nothing; otherwise the current task is
        // passed to stopTask.
        if (netManager != null) {
            netManager.stopTask(task);
        }
    }

    @Override
    public int getNetType() {
        // Returns 0 in every case, independent of the engine's own getNetType.
        return 0;
    }

    @Override
    public long getUploadSize() {
        // Sizes are read from the engine for the current task and are 0 before any task has
        // started.
        return netManager != null ? netManager.getUploadSize(task) : 0L;
    }

    @Override
    public long getDownloadSize() {
        return netManager != null ? netManager.getDownloadSize(task) : 0L;
    }

    @Override
    public boolean isNetAvailable() {
        // Returns false in every case.
        return false;
    }

    @Override
    public boolean connect() {
        return connectWithRetry();
    }

    private boolean waitResult(AtomicInteger errCode) {
        return waitResultFrom(receiveQueue, errCode);
    }

    private boolean waitResultFrom(LinkedBlockingQueue<PMessage> queue, AtomicInteger errCode) {
        return pollResult(queue, errCode);
    }

    private boolean pollResult(LinkedBlockingQueue<PMessage> queue, AtomicInteger errCode) {
        boolean bret = false;
        PMessage msg = null;
        try {
            // Blocks up to 40 s for one message; an interrupt restores the thread's flag and
            // leaves msg null, so it is handled like a timeout.
            msg = (PMessage) queue.poll(40, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // Timeout or interrupt gives 265, any other message passes its arg1 on as the error code,
        // and only msgId 4097 yields true with code 0.
        if (null == msg) {
            errCode.set(265);
            bret = false;
        } else if (4097 != msg.msgId) {// 4097 表示连接成功
            errCode.set(msg.arg1);
            bret = false;
        } else {
            errCode.set(0);
            bret = true;
        }
        return bret;
    }

    /***
     * 
     * 连接
     * 
     */
    public boolean connectWithRetry() {
        // Each pass consumes one queued address, and a failure waits 1 s before the next pass. The
        // loop ends on success, after 20 attempts, on interrupt, or when the strategy returns no address.
        int retrycount = 0;
        boolean isConnectedConfirm = false;
        initStrategy();
        do {
            long begintime = System.currentTimeMillis();
            // Cleared per attempt so an IP reported for an earlier address is not recorded against
            // this one.
            connectedIp = null;
            // Starts at 264; the branches below overwrite it with 263, 265, a message's arg1 or 0.
            AtomicInteger errcode = new AtomicInteger(264);
            ServerAddress addr = nextServerAddr();
            if (addr == null) {
                Logger.d(TAG, "subSyncWorkConnect all addrs have tried");
                // Code 262 and a record with host "null" are written only when the very first poll
                // finds no address; running out after one or more failed attempts ends the loop
                // with no extra record.
                if (retrycount == 0) {
                    errcode.set(262);
                    long costtime = System.currentTimeMillis() - begintime;
                    reportConnectStat(0, errcode.get(), "null", 0, costtime, connectedIp);
                }
                isConnectedConfirm = false;
                break;
            }
            Logger.d(TAG, "subSyncWorkConnect addr:" + addr.host + " port:" + addr.port);
            int conntime = getConnectTime();
            if (NetStateUtil.isNetworkAvailable(ContextHolder.context)) {
                // Only a started task leads to waiting on the receive queue, so one attempt can
                // block for the full 40 s poll plus the 1 s pause below.
                if (sendConnectRequest(addr.host, addr.port, conntime, errcode)) {
                    isConnectedConfirm = waitResult(errcode);
                }
            } else {
                errcode.set(263);
            }
            long costtime = System.currentTimeMillis() - begintime;
            if (isConnectedConfirm) {
                Logger.d(TAG, "subSyncWorkConnect succ addr:" + addr.host + " port:" + addr.port);
                lastAddr = addr;
                reportConnectStat(1, 0, addr.host, addr.port, costtime, connectedIp);
                break;
            }
            // Keeps every failure record non-zero: a leftover 0 is reported as 264.
            if (errcode.get() == 0) {
                errcode.set(264);
            }
            reportConnectStat(0, errcode.get(), addr.host, addr.port, costtime, connectedIp);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            // Passes stop at 20 even if addresses remain; the built-in list holds at most six, so
            // it usually runs out first.
            retrycount++;
        } while (retrycount < 20);
        // Runs on every exit from the loop and drops the strategy, so the next connect starts with
        // a fresh one.
        finishStrategy();
        Logger.d(TAG, "subSyncWorkConnect isConnectedConfirm\uff1a" + isConnectedConfirm);
        return isConnectedConfirm;
    }

    /***
     * 发送同步请求
     */
    private boolean sendConnectRequest(String ip, int port, int connectTime, AtomicInteger errCode) {
        Logger.i(TAG, "actionConnect() addr = " + ip + " port:" + port);
        boolean connected = false;
        // Type 2 makes NetManager build a StreamTask, and 10 becomes the task priority, which
        // TaskRouter sends to TaskManager; no payload is attached.
        if (startTask(NetRequest.create(2, 10, null, ip, port, connectTime)) == false) {
            errCode.set(265);
            connected = false;
        } else {
            connected = true;
        }
        return connected;
    }

    /***
     * 获取下一个连接地址
     */
    private ServerAddress nextServerAddr() {
        ServerAddress addr = null;
        // Inside connectWithRetry the strategy already exists, so this lazy creation applies only
        // to calls made outside it.
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
            connectStrategy.beginConnect();
        }
        addr = connectStrategy.getAddr();
        return addr;
    }

    /***
     * 初始化连接策略
     */
    private void initStrategy() {
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
        }
        // beginConnect runs even on an existing strategy, adding its addresses after whatever is
        // still queued.
        connectStrategy.beginConnect();
    }

    /***
     * 重置状态
     */
    private void finishStrategy() {
        if (connectStrategy != null) {
            connectStrategy.finishConnect();
            connectStrategy = null;
        }
    }

    /***
     * 获取连接时间
     */
    private int getConnectTime() {
        // Creates and begins a strategy if none exists, so the connect time is read after the
        // config or built-in list has been loaded.
        if (connectStrategy == null) {
            connectStrategy = new DhwConnectStrategy();
            connectStrategy.beginConnect();
        }
        int sec = connectStrategy.getConnectTime();
        return sec;
    }

    /***
     * 接收状态包
     */
    @Override
    public void receivePackageResult(boolean isSucc) {
        Logger.i(TAG, "receivePackageResult() isSucc = " + isSucc);
        if (lastAddr == null || lastAddr.host == null) {
            return;
        }
        // Key is host and port joined with no separator, e.g. "h" and 8080 give "h8080".
        Integer num = addrSuccessCount.get(lastAddr.host + lastAddr.port);
        Logger.i(TAG, "receivePackageResult() num = " + num);
        if (isSucc) {
            if (num == null) {
                addrSuccessCount.put(lastAddr.host + lastAddr.port, 1);
            } else {
                addrSuccessCount.put(lastAddr.host + lastAddr.port, num + 1);
            }
        } else {
            // A failure saves the address only when it has no counted success; once any success is
            // counted, later failures are ignored. Without a live strategy a temporary one is
            // built just to save.
            if (num == null) {
                if (connectStrategy == null) {
                    IConnectStrategy temp = new DhwConnectStrategy();
                    temp.saveFileServerAddr(lastAddr);
                } else {
                    connectStrategy.saveFileServerAddr(lastAddr);
                }
            }
        }
    }

    /***
     * 连接信令录制
     */
    public void reportConnectStat(int status, int errorcode, String addr, int port, long costtime, String ip) {
        if (addr == null) {
            addr = "null";
        }
        if (ip == null) {
            ip = "";
        }
        String deviceinfo = PlatformInfo.getImsi();

        // Pipe-separated record of error code, host, port, network type name, IMSI, cost in ms and
        // IP, written under id 30086 with status 1 for success and 0 for failure.
        String param = errorcode + "|" + addr + "|" + port + "|" + NetworkTypeUtil.getNetworkTypeName() + "|" + deviceinfo + "|" + costtime + "|" + ip;
        PerfStatsDelegate.recordQuadNamed(30086, status, errorcode, 0, param);
    }

    /**
     * Bridges engine callbacks into the adapter: messages go to the receive queue, task start
     * posts a marker to the send queue, and report stores the resolved IP for the stats record.
     */
    private class ConnectMessageListener implements MessageListener {
        @Override
        public void handleMessage(PMessage msg) {
            try {
                // If the put is interrupted the message is not queued, and the interrupt flag is
                // not restored here.
                receiveQueue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            Logger.d(TAG, "onSubTaskSened");
            sendQueue.offer(PMessage.obtainMsg(0, 0));
        }

        @Override
        public void report(String domain, String ip, int port) {
            Logger.d(TAG, "onConnectBegin originalAddress:" + domain + " ip:" + ip + " port:" + port);
            connectedIp = ip;
        }
    }
}
