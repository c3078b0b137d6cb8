/*
 * Shared base for transfer logic: it looks up the background service, and its nested
 * TransferListener receives the transfer's status messages, times each data phase and, when the
 * whole transfer ends, reports durations, memory and outcome statistics before releasing the Wi-Fi
 * lock and disconnecting the socket through the subclass. Every status, including the end one, is
 * then passed on through notifyMessage. The reporting methods read mTransferLogic, so it must be
 * set before the listener sees an end status.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.transfer.IBackgroundTransferListener;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferRes;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.transfer.sdk.logic.transfer.TransferLogic;
import com.tencent.transfer.services.transfer.object.TransferMemory;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.HashMap;
import java.util.Map;

/**
 * 传输逻辑的公共基类
 */
abstract class BaseShiftLogic extends BaseLogic
{
    private static final String TAG = "BaseShiftLogic";

    /**
     * service
     */
    protected WsBackground mWsBackground = null;

    TransferListener mTransferListener;

    TransferLogic mTransferLogic;

    static final int HTTP_PORT = 8088;

    static final String HTTP_ROOT = "/";

    BaseShiftLogic(Context context)
    {
        mContext = context;
        // The background service is looked up by name and cast, so a differently typed service
        // under that name would throw ClassCastException here.
        mWsBackground = (WsBackground) WsServiceContext.getService("WsBackground");
    }

    /**
     * 数据传输耗时，上报
     * 
     * @param costTime
     * @param statusMsg
     */
    final void uploadDataTransferDetail(Map costTime, TransferStatusMsg statusMsg)
    {

        // Only the client transfer type counts as client; server and any other type are reported
        // as not client.
        boolean isClient = (mTransferLogic.getETransferType() == ITransfer.ETransferType.ETransferTypeClinet) ? true : false;

        SoftUseInfoUploadLogic.addTransferDetail(isClient, costTime, statusMsg);

    }

    /**
     * 取消传输
     */
    void doCancelTransfer()
    {
        // Without a transfer logic, cancelling does nothing, so it can be called before a transfer
        // has started.
        if (mTransferLogic != null)
        {
            mTransferLogic.cancel();
        }
    }

    /**
     * 停止http服务
     */
    protected abstract void stopHttpServer();

    /**
     * 断开socket连接
     */
    protected abstract void disConnectSocket();

    /**
     * 调用外部service进行传输的过程中的资源释放（整个传输过程结束）
     */
    protected void handleTransgerAllEnd(TransferStatusMsg statusMsg)
    {

        // 与传输相关数据的上报
        softUseInfoUploadWhenTransferAllEnd(statusMsg);

        // 释放wifilock
        LogicFactory.getInstance().getWifiNetworkLogic(mContext.getApplicationContext()).releaseWifiLock();

        // 断开socket连接
        disConnectSocket();

    }

    /**
     * 传输结束所有的部分的数据上报都放到这里
     */
    private void softUseInfoUploadWhenTransferAllEnd(TransferStatusMsg statusMsg)
    {

        // The final result picks one of three branches: success records a code and deletes the
        // important log, while cancel and every other result (treated as failure) record their own
        // codes and upload the important log; each branch uses a different code for client and
        // server.
        boolean isClient = (mTransferLogic.getETransferType() == ITransfer.ETransferType.ETransferTypeClinet) ? true : false;

        if (statusMsg.getFinalResult() == UTransferRes.TRANSFER_SUCC)
        {
            // 传输成功
            if (isClient)
            {
                SoftUseInfoUploadLogic.add(90009);
            }
            else
            {
                SoftUseInfoUploadLogic.add(90014);
            }

            // 流程成功，删除重要日志
            SoftUseInfoUploadLogic.deleteImportantLog();
        }
        else if (statusMsg.getFinalResult() == UTransferRes.TRANSFER_CANCEL)
        {
            // 传输取消
            if (isClient)
            {
                SoftUseInfoUploadLogic.add(90097);
            }
            else
            {
                SoftUseInfoUploadLogic.add(90099);
            }
            // 上报重要日志
            SoftUseInfoUploadLogic.uploadImportLog(true);
        }
        else
        {
            // 传输失败
            if (isClient)
            {
                SoftUseInfoUploadLogic.add(90096);
            }
            else
            {
                SoftUseInfoUploadLogic.add(90098);
            }
            // 上报重要日志
            SoftUseInfoUploadLogic.uploadImportLog(true);
        }

        // Two summary records share code 90036: the first is flagged with whether this side is the
        // server and carries the exception text, or "none" when there is none; the second carries
        // the sync key. Both record success as 1 and anything else, cancel included, as 0.
        SoftUseInfoUploadLogic.add(
                mTransferLogic.getETransferType() == ITransfer.ETransferType.ETransferTypeServer,
                90036,
                (statusMsg.getFinalResult() == UTransferRes.TRANSFER_SUCC) ? 1 : 0, statusMsg.getResultCode(),
                (statusMsg.getException() != null) ? statusMsg.getException() : "none");
        SoftUseInfoUploadLogic.add(90036,
                (statusMsg.getFinalResult() == UTransferRes.TRANSFER_SUCC) ? 1 : 0, statusMsg.getResultCode(), statusMsg.getSyncKey());

        // Sent only after all records for this end have been queued above.
        SoftUseInfoUploadLogic.upload(true);
    }

    /**
     * 数据传输内存，上报
     * 
     * @param statusMsg
     */
    final void uploadTransferMemory(TransferStatusMsg statusMsg)
    {

        // Nothing is reported when the message or its memory snapshot is missing.
        if (null != statusMsg && null != statusMsg.gettMemory())
        {
            boolean isClient = (mTransferLogic.getETransferType() == ITransfer.ETransferType.ETransferTypeClinet) ? true : false;

            TransferMemory tMemory = statusMsg.gettMemory();

            LogUtil.i(TAG, "isClient = " + isClient + "tMemory.memortTransferBegin = " + tMemory.memortTransferBegin
                    + " tMemory.memortTransferAverage = " + tMemory.memortTransferAverageUse + " tMemory.memortTransferMax = "
                    + tMemory.memortTransferMaxUse + " tMemory.memortMax = " + tMemory.memortMax);

            SoftUseInfoUploadLogic.uploadTransferMemory(isClient, tMemory.memortTransferBegin, tMemory.memortTransferAverageUse,
                    tMemory.memortTransferMaxUse, tMemory.memortMax);

        }
    }

    /**
     * Receives status callbacks for a transfer; the timing state belongs to this listener, so a
     * new listener starts with no recorded durations.
     */
    static class TransferListener implements IBackgroundTransferListener
    {
        final BaseShiftLogic logic;

        TransferListener(BaseShiftLogic baseShiftLogic)
        {
            logic = baseShiftLogic;
            LogUtil.d(LOGTAG, "new TransferListener()");
            costTime = new HashMap();
        }

        private static final String LOGTAG = "BaseShiftLogic";

        long dataBeginTime;

        /**
         * Maps data type to whole seconds between its begin and end; a repeated data type
         * overwrites the earlier value.
         */
        Map costTime;

        public void onTransferStatusChange(TransferStatusMsg statusMsg)
        {

            // Only the all-end status triggers work in this switch; the timing and notification
            // below run for every status.
            switch (statusMsg.getStatus())
            {
            case TRANSFER_ALL_END:
                // 整个传输过程结束

                // 上报数据耗时
                logic.uploadDataTransferDetail(costTime, statusMsg);

                // 上报传输内存
                logic.uploadTransferMemory(statusMsg);

                // End handling runs after the two reports above, so the detail and memory records
                // are already added when it performs the final upload.
                logic.handleTransgerAllEnd(statusMsg);

                break;

            default:
                // 不需要处理
                break;
            }

            // 记录数据传输开始时间，计算耗时
            markDataBeginTime_calculateDataCostTime(statusMsg);

            // 通知状态变化
            logic.notifyMessage(9, statusMsg);
        }

        private void markDataBeginTime_calculateDataCostTime(TransferStatusMsg statusMsg)
        {
            if (statusMsg.getStatus() == UTransferState.TRANSFER_DATA_BEGIN)
            {
                // A single begin time is kept, so each end is timed from the most recent begin,
                // whatever its data type.
                dataBeginTime = System.currentTimeMillis();
                LogUtil.i(LOGTAG, "cost time cal TRANSFER_DATA_BEGIN " + statusMsg.getDataType());
            }
            else if (statusMsg.getStatus() == UTransferState.TRANSFER_DATA_END)
            {
                // Elapsed milliseconds become whole seconds by integer division, e.g. 2500 ms
                // gives 2.
                int dataCostTime = (int) (System.currentTimeMillis() - dataBeginTime) / 1000;

                costTime.put(statusMsg.getDataType(), dataCostTime);

                LogUtil.i(LOGTAG, "cost time cal TRANSFER_DATA_END " + statusMsg.getDataType() + "cost=" + dataCostTime);
            }
        }
    }

}
