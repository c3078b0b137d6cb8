/*
 * Turns import callbacks (restore begin, a data type's begin, progress and end, restore finish)
 * into TransferStatusMsg objects and puts them on a queue that one background
 * VirtualProgressThread drains. Each received message updates a per-data-type ProgressItem or goes
 * straight to the listener. While the queue is empty, the thread moves each item's shown progress
 * toward the values last reported, so the bar keeps moving between real updates. When hasPhoto is
 * set, indexes 0 and 1 share the contact type: index 0 fills 0–80 and index 1 fills 80–100.
 * TRANSFER_ALL_END stops the thread, which then calls clear().
 */
package com.tencent.transfer.apps.importlocaldata;

import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.transfer.services.localdata.access.LocalImportResult;
import com.tencent.wscl.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImportLocalDataProgressVirtual {

    // 即将导入数据起始值
    private static final int DATA_BEGIN = 5;
    
    // 即将导入数据终止值
    private static final int DATA_END = 100;

    //假如有照片的时候联系人已经完成80%进度
    private static final double CONTACT_FINISHI_PERCENT = 0.80;

    private static final String TAG = "ImportLocalDataProgressVirtual";

    /**
     * Per-data-type display state keyed by UTransferDataType; an entry is created on DATA_BEGIN or
     * the first TRANSFERING, stepped by handleVirtualMsg and removed on DATA_END.
     */
    private final Map mProgressMap = new HashMap(); // 保存导入数据状态进度

    /**
     * When true, sendProgress drops every status except TRANSFER_ALL_END; clear() sets it and only
     * setNeedStop(false) resets it.
     */
    private boolean isNeedStop = false;
    /**
     * Static, so it is shared by all instances; the worker stores each received message's result
     * code under its data type, and a later message of the same type overwrites the earlier one.
     */
    static Map mImportResult = new HashMap();
    private boolean hasPhoto = false;
    /**
     * Created lazily under the lock in sendVirtualProgress and drained only by the worker thread.
     */
    LinkedBlockingQueue recvedMsgQueue;
    private IImportLocalDataListener listener;

    /**
     * currentProgress is the value last shown; readlyProgress is the latest target from the
     * import; lastReadProgress is the target before it, which is caught up fast;
     * timestampNoreFreshProgress counts idle passes in 30 ms units.
     */
    public class ProgressItem {
        public int currentProgress;
        public int lastReadProgress;
        public int readlyProgress;
        public int timestampNoreFreshProgress;

        public ProgressItem() {
            currentProgress = 0;
            lastReadProgress = 0;
            readlyProgress = 0;
            timestampNoreFreshProgress = 0;
        }

    }

    /**
     * At most one worker is referenced at a time; sendVirtualProgress starts one only while this
     * is null.
     */
    private ImportLocalDataProgressVirtual.VirtualProgressThread vThread;

    public void setListener(IImportLocalDataListener listener) {
        this.listener = listener;
    }

    // 数据恢复开始
    public void onRestoreProcessBegin() {
        // The worker forwards this status unchanged and creates no ProgressItem for it.
        TransferStatusMsg msg = new TransferStatusMsg();
        msg.setStatus(UTransferState.TRANSFER_ALL_BEGIN);
        sendVirtualProgress(msg);
    }

    // 某类型数据开始恢复
    public void onDataBegin(int index) {
        // Both branches build the same message; with hasPhoto, index 1 sends no begin, so the
        // contact entry left by index 0 keeps its progress instead of having lastReadProgress
        // reset to 0 and its target to 5.
        if (!hasPhoto) {
            TransferStatusMsg msg = new TransferStatusMsg();
            msg.setStatus(UTransferState.TRANSFER_DATA_BEGIN);
            UTransferDataType dataType = dataTypeConvert(index);
            msg.setDataType(dataType);
            msg.setProgress(DATA_BEGIN);
            sendVirtualProgress(msg);
        } else if (index != 1) {//有照片时照片不单独发送开始
            TransferStatusMsg msg = new TransferStatusMsg();
            msg.setStatus(UTransferState.TRANSFER_DATA_BEGIN);
            UTransferDataType dataType = dataTypeConvert(index);
            msg.setDataType(dataType);
            msg.setProgress(DATA_BEGIN);
            sendVirtualProgress(msg);
        }
    }

    // 某类型数据恢复中
    public void onRestoreProgressChange(int index, int progress,
            int total) {
        // A zero total sends nothing, which also keeps the division below from failing.
        if (total != 0) {
            TransferStatusMsg msg = new TransferStatusMsg();
            msg.setStatus(UTransferState.TRANSFER_DATA_TRANSFERING);
            int m = 0;
            if (hasPhoto) {//有照片的时候要转换
                if (index == 1) {
                    //如果有照片进度趋于100%
                    m = DATA_BEGIN + progress * (DATA_END - DATA_BEGIN) / total;
                    // Rescales into 80..100: 80 + 52 * 0.2 = 90.4, truncated to 90.
                    m = (int) (DATA_END * CONTACT_FINISHI_PERCENT + m
                            * (1 - CONTACT_FINISHI_PERCENT));
                } else if (index == 0) {
                    //如果有照片进度只有80%
                    m = DATA_BEGIN + progress * (DATA_END - DATA_BEGIN) / total;
                    // Keeps index 0 below 80: 52 * 0.8 = 41.6, truncated to 41.
                    m = (int) (m * (CONTACT_FINISHI_PERCENT));
                } else {
                    //其他的就照常来
                    m = DATA_BEGIN + progress * (DATA_END - DATA_BEGIN) / total;
                }
            } else {
                m = DATA_BEGIN + progress * (DATA_END - DATA_BEGIN) / total;
            }
            UTransferDataType dataType = dataTypeConvert(index);
            msg.setDataType(dataType);
            msg.setProgress(m);
            sendVirtualProgress(msg);
        }
    }

    // 某类型数据恢复结束
    public void onDataEnd(int index, LocalImportResult result) {
        TransferStatusMsg msg = new TransferStatusMsg();
        int taProgress = DATA_END;
        UTransferState state = UTransferState.TRANSFER_DATA_END;
        // With photos, index 0 ends as TRANSFERING at 80, so the contact entry stays in
        // mProgressMap and only index 1's end drives it to 100.
        if (hasPhoto && index == 0) {
            //如果有照片，联系人结束的时候进度只有80%
            taProgress = (int) (DATA_END * CONTACT_FINISHI_PERCENT);
            state = UTransferState.TRANSFER_DATA_TRANSFERING;
        }
        // result is read field by field, so it must not be null.
        msg.setTotal(result.all);
        msg.setAdd(result.add);
        msg.setUpdate(result.update);
        msg.setRepeat(result.repeat);
        msg.setStatus(state);
        UTransferDataType dataType = dataTypeConvert(index);
        msg.setDataType(dataType);
        msg.setProgress(taProgress);
        msg.setResultCode(result.result);
        sendVirtualProgress(msg);
    }

    // 数据恢复过程结束
    public void onRestoreProcessFinish(int resultCode) {
        TransferStatusMsg msg = new TransferStatusMsg();
        msg.setStatus(UTransferState.TRANSFER_ALL_END);
        msg.setResultCode(resultCode);
        sendVirtualProgress(msg);
    }

    /**
     * Indexes 0 and 1 both give TRANSFER_CONTACT, which is why they share one progress entry; any
     * index outside 0–5 gives TRANSFER_NONE.
     */
    public UTransferDataType dataTypeConvert(int index) {
        UTransferDataType dataType = UTransferDataType.TRANSFER_NONE;
        switch (index) {
        case 0:
        case 1:
            dataType = UTransferDataType.TRANSFER_CONTACT;
            break;
        case 2:
            dataType = UTransferDataType.TRANSFER_SMS;
            break;
        case 3:
            dataType = UTransferDataType.TRANSFER_CALLLOG;
            break;
        case 4:
            dataType = UTransferDataType.TRANSFER_BOOKMARK;
            break;
        case 5:
            dataType = UTransferDataType.TRANSFER_CALENDAR;
            break;

        default:
            break;
        }
        return dataType;
    }

    /**
     * Shares the lock with clear(), so a new message either sits in the queue clear() inspects or
     * arrives after it and gets a fresh queue and worker. Null messages are ignored.
     */
    public synchronized void sendVirtualProgress(TransferStatusMsg msg) {
        if (msg != null) {
            if (recvedMsgQueue == null)
                recvedMsgQueue = new LinkedBlockingQueue();

            recvedMsgQueue.offer(msg);
            if (vThread == null) {
                vThread = new VirtualProgressThread();
                vThread.start();
            }
        }
    }

    /**
     * Returns the static map itself, so callers see entries the worker adds later.
     */
    public static Map getImportResult() {
        return mImportResult;
    }

    /**
     * @Description 处理收到的异步消息 
     */
    final boolean handleReceiveMsg(TransferStatusMsg msg) {
        LogUtil.i(TAG, "VirtualProgressThread() status = " + msg.getStatus()
                + " progress = " + msg.getProgress() + " dataType = "
                + msg.getDataType());
        switch (msg.getStatus()) {
        case TRANSFER_ALL_BEGIN:
            sendProgress(msg);
            break;
        // Sets the target to the begin value, 5, and shows currentProgress: 0 for a new entry, or
        // the value already reached for an existing one.
        case TRANSFER_DATA_BEGIN: {
            ProgressItem pi = (ProgressItem) mProgressMap
                    .get(msg.getDataType());
            if (pi == null) {
                pi = new ProgressItem();
                pi.currentProgress = 0;
                pi.lastReadProgress = 0;
                pi.readlyProgress = msg.getProgress();
                mProgressMap.put(msg.getDataType(), pi);
            } else {
                pi.lastReadProgress = 0;
                pi.readlyProgress = msg.getProgress();
            }

            // 首次发送现在为0
            msg.setProgress(pi.currentProgress);
            sendProgress(msg);
            break;
        }

        // Nothing is sent here. The old target becomes lastReadProgress, which is climbed fast,
        // and the new one is approached slowly; targets 20 then 52 give steps of 2 up to 20, then
        // +1 about every 2 s toward 52.
        case TRANSFER_DATA_TRANSFERING: {
            ProgressItem pi = (ProgressItem) mProgressMap
                    .get(msg.getDataType());
            if (pi == null) {
                pi = new ProgressItem();
                pi.currentProgress = 0;
                pi.lastReadProgress = 0;
                pi.readlyProgress = msg.getProgress();
                mProgressMap.put(msg.getDataType(), pi);
            } else {
                pi.lastReadProgress = pi.readlyProgress;
                pi.readlyProgress = msg.getProgress();
            }
            break;
        }

        case TRANSFER_DATA_END: {
            int current = 0;
            ProgressItem pi = (ProgressItem) mProgressMap
                    .remove(msg.getDataType());
            if (pi != null) {
                current = pi.currentProgress;
            }
            // 保证最终显示到100
            while (current < 100) {
                current = current + 2;
                if (current > 100) {
                    current = 100;
                }

                TransferStatusMsg pmsg = getMsg(msg.getDataType(), current);
                sendProgress(pmsg);

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 最后发送接收进度
            sendProgress(msg);
            break;
        }

        case TRANSFER_ALL_END:
            handleAllEnd(msg);
            // Returning true ends the worker loop, after which run() calls clear().
            return true;
        }

        return false;
    }

    /**
     * @Description 没有收到异步消息，虚拟进度 
     */
    final void handleVirtualMsg() {
        try {
            for (Map.Entry<UTransferDataType, ProgressItem> en : (Set<Map.Entry<UTransferDataType, ProgressItem>>) mProgressMap
                    .entrySet()) {
                ProgressItem pi = en.getValue();
                // Fast branch: +2 per pass while below the previous target, capped at 100.
                if (pi.currentProgress < pi.lastReadProgress) {
                    pi.currentProgress = pi.currentProgress + 2;
                    if (pi.currentProgress > 100)
                        pi.currentProgress = 100;

                    TransferStatusMsg msg = getMsg(en.getKey(),
                            pi.currentProgress);
                    sendProgress(msg);
                } else if (pi.currentProgress < pi.readlyProgress) {
                    // Slow branch: the counter grows by 30 per pass and must exceed 2000, so the
                    // 68th idle pass adds 1 and resets it.
                    if (pi.timestampNoreFreshProgress > 2 * 1000) {
                        pi.currentProgress = pi.currentProgress + 1;

                        pi.timestampNoreFreshProgress = 0;
                        TransferStatusMsg msg = getMsg(en.getKey(),
                                pi.currentProgress);
                        sendProgress(msg);
                    } else {
                        pi.timestampNoreFreshProgress += 30; // 对应下面等待时间

                    }
                }
            }
            // One sleep per pass over all entries, so the counters measure passes, not time per
            // entry; an interrupt only cuts the sleep short.
            Thread.sleep(30);
        } catch (InterruptedException ex) {
            LogUtil.e(TAG, ex.toString());
        }
    }

    private void handleAllEnd(TransferStatusMsg msg) {
        sendProgress(msg);
    }

    private TransferStatusMsg getMsg(UTransferDataType type, int progress) {
        TransferStatusMsg msg = new TransferStatusMsg();
        msg.setDataType(type);
        msg.setProgress(progress);
        msg.setCurrent(0);
        msg.setTotal(0);
        msg.setFileName("");
        msg.setStatus(UTransferState.TRANSFER_DATA_TRANSFERING);
        return msg;
    }

    private void sendProgress(TransferStatusMsg msg) { 
        // A null listener silently drops the message.
        if (!isNeedStop() || msg.getStatus() ==UTransferState.TRANSFER_ALL_END ) {//如果进入等待状态则不再发送除了导入结果外所有状态
        	if(listener != null){
              listener.onImportStateChanged(msg);
        	}
        }

    }

    
    
    public boolean isNeedStop() {
        return isNeedStop;
    }

    public void setNeedStop(boolean isNeedStop) {
        this.isNeedStop = isNeedStop;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * Messages already queued for a new import get a new thread on the same queue; otherwise the
     * next sendVirtualProgress starts a new queue and thread; isNeedStop stays true until
     * setNeedStop(false), so until then only TRANSFER_ALL_END is delivered.
     */
    final synchronized void clear() {
        // clear() runs on the finishing worker; nulling vThread first lets the next worker be
        // started.
        vThread = null;
        mProgressMap.clear();

        isNeedStop = true;
        if (recvedMsgQueue != null && !recvedMsgQueue.isEmpty()) {
            vThread = new VirtualProgressThread();
            vThread.start();
        } else {
            recvedMsgQueue = null;
        }
    }

    class VirtualProgressThread extends Thread {
        VirtualProgressThread() {
            super();
        }

        @Override
        public void run() {
            super.run();
            TransferStatusMsg msg = null;
            // poll with a zero timeout never waits, so an idle loop is paced by the 30 ms sleep in
            // handleVirtualMsg; a null poll result leads to a virtual step.
            while (true) {
                try {
                    if (recvedMsgQueue != null)
                        msg = (TransferStatusMsg) recvedMsgQueue.poll(0L,
                                TimeUnit.MILLISECONDS);

                    if (msg != null) {
                        // Recorded before handling, for every status, including begin and all-end
                        // messages.
                        mImportResult.put(msg.getDataType(), msg.getResultCode());
                        if (handleReceiveMsg(msg)) {
                            break;
                        }

                    } else {
                        handleVirtualMsg();

                    }
                } catch (InterruptedException ie) {
                }

            }

            clear();

        }
    }
}
