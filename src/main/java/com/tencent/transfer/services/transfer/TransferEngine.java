/*
 * Runs one data transfer session, either as client or as server. initEngine stores the context,
 * the arguments and the observer, addTransferTask queues tasks, and transferData drives the run.
 * transferData builds a matching command consumer and state machine, then loops: it asks the
 * machine for its next command, executes it and feeds the outcome back, until the machine returns
 * no transition. The observer gets a start message, state and progress messages along the way, and
 * one final result message sent from a finally block, even when the run throws. A stop flag
 * guarded by this object's monitor lets stop() ask the state machine to halt, and after the loop
 * the per-type results are merged and completed.
 */
package com.tencent.transfer.services.transfer;

import android.content.Context;

import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.services.transfer.command.BaseCommandConsumer;
import com.tencent.transfer.services.transfer.command.ClientCommandConsumer;
import com.tencent.transfer.services.transfer.command.ICommandConsumer;
import com.tencent.transfer.services.transfer.command.ITCommand;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.transfer.services.transfer.command.ServerCommandConsumer;
import com.tencent.transfer.services.transfer.command.TCommandQueue;
import com.tencent.transfer.services.transfer.object.TransferMemory;
import com.tencent.transfer.services.transfer.object.TransferProtocolArgs;
import com.tencent.transfer.services.transfer.state.ClientStateMachine;
import com.tencent.transfer.services.transfer.state.ITransferStateMachine;
import com.tencent.transfer.services.transfer.state.ServerStateMachine;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StackTraceUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.common.util.DebugLogUtil;
import app.util.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import com.tencent.transfer.services.transfer.state.ITStateMachineObsrv;

class TransferEngine implements ITransferEngine {

    private static final String TAG = "TransferEngine";

    private Context mContext;

    /**
     * Any value other than ETEngineClinet makes work() build the server consumer and the server
     * state machine.
     */
    private ITransferEngine.ETEngineType mEngineType = ITransferEngine.ETEngineType.ETEngineClinet;

    /**
     * Written by stop() and read-and-cleared by the loop in doTransfer, both under this object's
     * monitor.
     */
    private boolean needStop = false;

    /**
     * Holds the state machine's final result code as an int, or ENGIN_EXCEPTTION when transferData
     * catches a throwable; getResult() turns it into succ, cancel or failed.
     */
    private int mResultCode;

    /**
     * Stays -1 unless a run ends in CANCEL while the state machine still reports a current data
     * type.
     */
    private int mCancelDataType = -1;

    /**
     * Per-data-type results taken from the consumer when the loop ends, then extended by
     * generateRestResults, which creates an empty list if the loop never reached its end.
     */
    private List mSubResultList;

    private String mException;

    // 传输任务列表
    private Queue mTaskList = new LinkedList();

    /**
     * Reused across runs; initForTransfer clears it so that no command left from an earlier run is
     * executed.
     */
    private final TCommandQueue mCmdQueue = new TCommandQueue();

    private TransferProtocolArgs mTransferArgs;

    // 带有回调的监听
    private ITransferEngineObsrv mObsrv = null;

    // 传输内存信息
    private TransferMemory mTransferMemory;

    /**
     * Clears the task list, so tasks must be added with addTransferTask after this call and before
     * transferData.
     */
    @Override
    public void initEngine(Context context, ITransferEngine.ETEngineType type, ITransferEngineObsrv obsrv,
            TransferProtocolArgs args) {
        this.mContext = context;
        this.mEngineType = type;
        this.mTaskList.clear();
        this.mTransferArgs = args;
        this.mObsrv = obsrv;
    }

    @Override
    public void transferData() {
        // Stays null if anything throws before the list is created below; generateRestResults
        // accepts null and then only merges media list results.
        LinkedList restTask = null;
        try {
            Logger.i(TAG, "transferData() begin lc = " + ReleaseUtil.getLc() + " version = "
                    + AppInfo.getVersionName(mContext) + " Manufacturer = " + PlatformInfo.getManufacturer()
                    + " Model = " + PlatformInfo.getModel()
                    + " imei = " + PlatformInfo.getImei() + " syncKey = " + mTransferArgs.getSyncKey());
            DebugLogUtil.log(TAG, "transferData() begin lc = " + ReleaseUtil.getLc() + " version = "
                    + AppInfo.getVersionName(mContext) + " Manufacturer = " + PlatformInfo.getManufacturer()
                    + " Model = " + PlatformInfo.getModel()
                    + " imei = " + PlatformInfo.getImei() + " syncKey = " + mTransferArgs.getSyncKey());
            // Resets the stop flag and the command queue before ALL_BEGIN is announced, so a
            // stop() issued before this point is discarded.
            initForTransfer();

            notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETState_ALL_BEGIN,
                    ITransferDef.ETransDataType.DATATYPE_NONE);
            Logger.i(TAG, "transferData begin mTaskList size = " + mTaskList.size());

            restTask = new LinkedList();
            // Blocks until the state machine yields no transition, then fills restTask with the
            // task types the machine had not finished.
            work(mEngineType, mCmdQueue, mTaskList, restTask);
        } catch (Throwable throwable) {
            Logger.e(TAG, "throwable = " + throwable.getCause());
            setResultCode(ITransferDef.ETransResultCode.ENGIN_EXCEPTTION.toIntValue());
            this.mException = StackTraceUtil.getStackTraceString(throwable);
        } finally {
            // 合并剩余结果数据
            generateRestResults(restTask);

            // Sent from finally, so ALL_END reaches the observer on both the normal and the
            // exception path; mTransferMemory is still null if the failure came before doTransfer
            // started.
            this.notifyResult(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETState_ALL_END,
                    getResultCode(), getCancelDataType(), getResult(), mException, mSubResultList,
                    mTransferArgs.getSyncKey(), mTransferMemory);

            Logger.i(TAG, "transferData() end ");
            DebugLogUtil.log(TAG, "transferData() end ");
        }
    }

    /*
     * 合并没有数据的多媒体列表至任务列表数组中
     */
    private void generateRestResults(Queue restTask) {
        // Works in two passes. Each media list entry is folded into its media type: for example, a
        // PHOTO_LIST entry with total 10 either updates an existing PHOTO entry or adds a new
        // PHOTO entry with total 10 and 0 transferred. Then each unfinished task type is added as
        // cancelled.
        if (mSubResultList == null) {
            mSubResultList = new ArrayList();
        }
        // getMediaListResult returns a separate list, so adding to mSubResultList inside this loop
        // does not disturb the iteration.
        List listResults = getMediaListResult(mSubResultList);
        for (int i = 0; i < listResults.size(); i++) {
            ITransferEngineObsrv.TransEngineStateResult result = (ITransferEngineObsrv.TransEngineStateResult) listResults.get(i);
            ITransferDef.ETransDataType type = getMediaTypeByListType(result.dataType);
            ITransferEngineObsrv.TransEngineStateResult mediaResult = getMediaResultByType(type,
                    mSubResultList);
            if (mediaResult != null) {
                // include media list type and meidaType
                resetMeidaResult(mediaResult, result);
            } else {
                // only have list tpye
                mediaResult = generateMeidaResultByMediaList(type, result);
                mSubResultList.add(mediaResult);
            }
        }
        if (restTask != null) {
            Iterator iter = restTask.iterator();
            while (iter.hasNext()) {
                // Each leftover element is cast to ETransDataType; only the nine listed types get
                // a CANCEL entry with isTransfer false, appended without looking for an existing
                // entry of the same type, and any other type is skipped.
                ITransferDef.ETransDataType dataType = (ITransferDef.ETransDataType) iter.next();
                switch (dataType) {
                    case DATATYPE_CONTACT:
                    case DATATYPE_SMS:
                    case DATATYPE_CALLLOG:
                    case DATATYPE_BOOKMARK:
                    case DATATYPE_CALENDAR:
                    case DATATYPE_PHOTO:
                    case DATATYPE_VIDEO:
                    case DATATYPE_MUSIC:
                    case DATATYPE_SOFTWARE:
                        ITransferEngineObsrv.TransEngineStateResult result = new ITransferEngineObsrv.TransEngineStateResult();
                        result.result = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL;
                        result.dataType = dataType;
                        result.isTransfer = false;
                        mSubResultList.add(result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void resetMeidaResult(ITransferEngineObsrv.TransEngineStateResult mediaResult,
            ITransferEngineObsrv.TransEngineStateResult result) {
        // Only the totals are copied; the existing entry keeps its own transferredCount, flow and
        // result.
        mediaResult.total = result.total;
        mediaResult.totalFlow = result.totalFlow;
    }

    private ITransferEngineObsrv.TransEngineStateResult getMediaResultByType(ITransferDef.ETransDataType mediaType,
            List results) {
        // Returns the first entry whose dataType matches by enum identity, or null when none does.
        ITransferEngineObsrv.TransEngineStateResult retResult = null;
        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            ITransferEngineObsrv.TransEngineStateResult result = (ITransferEngineObsrv.TransEngineStateResult) iter
                    .next();
            if (result.dataType == mediaType) {
                retResult = result;
                break;
            }
        }
        return retResult;
    }

    /**
     * 获取媒体列表对象
     */
    private List getMediaListResult(List results) {
        // Keeps the input order and returns a new list, leaving the passed list unchanged.
        List list = new ArrayList();
        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            ITransferEngineObsrv.TransEngineStateResult result = (ITransferEngineObsrv.TransEngineStateResult) iter.next();
            if (isMeidaListDataType(result.dataType)) {
                list.add(result);
            }
        }
        return list;
    }

    private ITransferDef.ETransDataType getMediaTypeByListType(ITransferDef.ETransDataType listMediaType) {
        // Any type other than the four list types maps to DATATYPE_NONE; the only caller passes
        // entries already filtered by isMeidaListDataType.
        ITransferDef.ETransDataType retType = ITransferDef.ETransDataType.DATATYPE_NONE;
        switch (listMediaType) {
            case DATATYPE_PHOTO_LIST:
                retType = ITransferDef.ETransDataType.DATATYPE_PHOTO;
                break;
            case DATATYPE_MUSIC_LIST:
                retType = ITransferDef.ETransDataType.DATATYPE_MUSIC;
                break;
            case DATATYPE_VIDEO_LIST:
                retType = ITransferDef.ETransDataType.DATATYPE_VIDEO;
                break;
            case DATATYPE_SOFTWARE_LIST:
                retType = ITransferDef.ETransDataType.DATATYPE_SOFTWARE;
                break;
        }
        return retType;
    }

    private boolean isMeidaListDataType(ITransferDef.ETransDataType dataType) {
        boolean meidaListType = false;
        switch (dataType) {
            case DATATYPE_PHOTO_LIST:
            case DATATYPE_MUSIC_LIST:
            case DATATYPE_VIDEO_LIST:
            case DATATYPE_SOFTWARE_LIST:
                meidaListType = true;
                break;

            default:
                break;
        }
        return meidaListType;
    }

    private ITransferEngineObsrv.TransEngineStateResult generateMeidaResultByMediaList(ITransferDef.ETransDataType type,
            ITransferEngineObsrv.TransEngineStateResult result) {
        // transferredCount is set to 0 because no entry of the media type itself was reported,
        // while total, flow and totalFlow come from the list entry.
        ITransferEngineObsrv.TransEngineStateResult mediaResult = new ITransferEngineObsrv.TransEngineStateResult();
        mediaResult.dataType = type;
        mediaResult.total = result.total;
        mediaResult.transferredCount = 0;
        mediaResult.flow = result.flow;
        mediaResult.totalFlow = result.totalFlow;
        // The outcome mirrors the whole run: result code SUCC gives SUCC, CANCEL gives CANCEL, and
        // any other code, ENGIN_EXCEPTTION included, gives FAILED.
        if (getResult() == ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_SUCC) {
            mediaResult.result = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_SUCC;
        } else if (getResult() == ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_FAILED) {
            mediaResult.result = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_FAILED;
        } else {
            mediaResult.result = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL;
        }
        return mediaResult;
    }

    private void work(ITransferEngine.ETEngineType engieType, final TCommandQueue cmdQueue,
            final Queue taskList, Queue restTask) {
        Logger.i(TAG, "work() engineType = " + engieType);

        // The consumer and the state machine are built as a matching pair; the same taskList goes
        // to the consumer, and the machine reports through an observer that forwards to this
        // engine's notify methods.
        BaseCommandConsumer cmdConsumer = null;
        ITransferStateMachine stateMachine = null;

        // 1. build stateMachine obsrv;
        final InnerStateMachineObsrv intMachineObsrv = new InnerStateMachineObsrv(this);
        // 2. build state machineCmd consumer
        if (engieType == ITransferEngine.ETEngineType.ETEngineClinet) {
            // client mode
            Logger.i(TAG, "as client taskList size = " + taskList.size());
            DebugLogUtil.log(TAG, "as client");
            cmdConsumer = new ClientCommandConsumer(mContext, mTransferArgs, taskList);
            stateMachine = new ClientStateMachine(intMachineObsrv);
        } else {
            // sever mode
            Logger.i(TAG, "as server");
            DebugLogUtil.log(TAG, "as server");
            cmdConsumer = new ServerCommandConsumer(mContext, mTransferArgs, taskList);
            stateMachine = new ServerStateMachine(intMachineObsrv);
        }

        // 3. init state machine
        stateMachine.initStates(cmdConsumer);
        // 4. start tranfer loop
        doTransfer(cmdConsumer, stateMachine, cmdQueue);
        // 5.剩余任务
        if (stateMachine.getTaskQueue() != null) {
            // Copies whatever the state machine still holds in its task queue after the loop; a
            // null queue adds nothing.
            restTask.addAll(stateMachine.getTaskQueue());
        }

    }

    /**
     * cmd loop
     */
    private void doTransfer(ICommandConsumer cmdConsumer, ITransferStateMachine stateMachine,
            TCommandQueue cmdQueue) {

        // Used heap is sampled as totalMemory minus freeMemory once per loop pass. For example,
        // samples of 10, 20 and 30 MB give an average of 20 MB and a maximum of 30 MB, stored when
        // the loop ends.
        mTransferMemory = new TransferMemory();
        mTransferMemory.memortTransferBegin = Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory();
        mTransferMemory.memortMax = Runtime.getRuntime().maxMemory();
        long memoryCount = 0;
        int counter = 0;
        long maxUseMemory = 0;
        // Each pass checks for a stop request, takes one command from the state machine and runs
        // the queue, until the machine yields CMD_TRANSITION_NONE.
        while (true) {
            long tempUseByte = Runtime.getRuntime().totalMemory()
                    - Runtime.getRuntime().freeMemory();
            counter++;
            memoryCount += tempUseByte;

            if (tempUseByte > maxUseMemory) {
                maxUseMemory = tempUseByte;
            }
            // check if stop
            boolean stopRequested;
            // Reading and clearing the flag in one synchronized block forwards each stop() request
            // to the machine once; the machine itself decides how to wind down.
            synchronized (this) {
                stopRequested = isNeedStop();
                if (stopRequested) {
                    setNeedStop(false);
                }
            }
            if (stopRequested) {
                stateMachine.setNeedStop(true);
            }
            // read command
            ITCommand cmd = stateMachine.getNextStep();
            Logger.i(TAG, "doTrnasfer() cmd = " + cmd);
            // CMD_TRANSITION_NONE is the only way out of the loop; counter is already at least 1
            // here, so the average cannot divide by zero.
            if (cmd.getCmd() == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
                Logger.i(TAG, "doTransfer() cmd none");
                DebugLogUtil.log(TAG, "doTransfer() cmd none");
                mTransferMemory.memortTransferAverageUse = memoryCount / counter;
                mTransferMemory.memortTransferMaxUse = maxUseMemory;
                // stop
                if (stateMachine.getResult() != ITransferDef.ETransResultCode.CANCEL.toIntValue()
                        && stateMachine.getResult() != ITransferDef.ETransResultCode.SUCC.toIntValue()) {
                    // Any result other than CANCEL or SUCC first makes the consumer fail; clear
                    // then runs in every case, before the results and the exception text are read
                    // from the consumer.
                    cmdConsumer.fail();
                }
                cmdConsumer.clear();
                setResultCode(stateMachine.getResult());
                mSubResultList = cmdConsumer.getResult();
                mException = cmdConsumer.getException();
                // 是否取消清理某一类型的数据
                if (stateMachine.getResult() == ITransferDef.ETransResultCode.CANCEL.toIntValue()
                        && stateMachine.getCurrentDataType() != null) {
                    // Records which data type was in progress when the run was cancelled, so the
                    // observer knows which type's data was cut short.
                    setCancelDataType(stateMachine.getCurrentDataType().toIntValue());
                }
                return;
            }
            // offer stateMachine command
            cmdQueue.offer(cmd);
            // process comand queue
            processCommandQueue(cmdQueue, stateMachine);
        }
    }

    /**
     * execute command report result drive state to next state
     */
    private void processCommandQueue(TCommandQueue cmdQueue, ITransferStateMachine stateMachine) {
        Logger.i(TAG, "processCommandQueue()");
        // Drains the queue until it is empty, so commands offered while another one runs are
        // executed too; each return value goes to writeCmdRet before the next poll, and the
        // machine uses it to choose its next step.
        ITCommand cmd = cmdQueue.poll();
        while (cmd != null) {
            stateMachine.writeCmdRet(cmd.execute());
            cmd = cmdQueue.poll();
        }
    }

    /**
     * Not synchronized itself; its only caller reads it inside synchronized(this).
     */
    private boolean isNeedStop() {
        return needStop;
    }

    /**
     * Synchronized on the same monitor as the check in doTransfer, so a stop() from another thread
     * is seen by the loop.
     */
    private synchronized void setNeedStop(boolean needStop) {
        if (needStop) {
            Logger.e(TAG, "setStop");
            DebugLogUtil.log(TAG, "setStop");
        }
        this.needStop = needStop;
    }

    final void notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState state,
            ITransferDef.ETransDataType dataType) {
        // The last argument tells TransferProgress whether more than one task was queued; the
        // counts are 0 because this reports a state change, and countState records timing for that
        // state, which notifyProgressChanged does not do.
        int allProgress = TransferProgress.countProgress(state, null, dataType, 0, 0, mTaskList.size() > 1);
        TransferTimeStatistics.countState(state, dataType);
        ITransferEngineObsrv.TransEngineStateMsg msg = ITransferEngineObsrv.TransEngineStateMsg.obtainMsg(state,
                dataType, allProgress, 0, 0, null);
        mObsrv.onTransferEngineStateChanged(msg);
    }

    final void notifyProgressChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState state,
            ITransferDef.ETransDataType dataType, int processCount, int totalCount, String message) {
        // Same progress calculation as notifyStateChanged, but with the current item counts and a
        // message, and without timing statistics.
        int allProgress = TransferProgress.countProgress(state, null, dataType, processCount, totalCount, mTaskList.size() > 1);
        ITransferEngineObsrv.TransEngineStateMsg msg = ITransferEngineObsrv.TransEngineStateMsg.obtainMsg(state,
                dataType, allProgress, processCount, totalCount, message);
        mObsrv.onTransferEngineStateChanged(msg);
    }

    /**
     * notify resultCode
     */
    private void notifyResult(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState state, int resultCode,
            int cancelDataType, ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes result,
            String exception, List subResultList, String syncKey, TransferMemory memory) {
        Logger.i(TAG, "notifyResult() resultCode = " + resultCode + " exception = "
                + exception);
        DebugLogUtil.log(TAG, "notifyResult() resultCode = " + resultCode + " exception = " + exception);
        // Progress for the final message is computed from the result category instead of a data
        // type.
        int progress = TransferProgress.countProgress(state, result, null, 0, 0, mTaskList.size() > 1);
        TransferTimeStatistics.generalTime(subResultList);
        ITransferEngineObsrv.TransEngineStateMsg msg = ITransferEngineObsrv.TransEngineStateMsg.obtainMsg(state,
                ITransferDef.ETransDataType.DATATYPE_NONE,
                resultCode, cancelDataType, progress, 0, 0, result, exception, subResultList,
                syncKey, memory);
        // Built with DATATYPE_NONE and carries the result code, the cancelled type, the result
        // category, the exception text, the sub-results, the sync key and the memory figures in
        // one message.
        mObsrv.onTransferEngineStateChanged(msg);
    }

    private void initForTransfer() {
        // Calls the synchronized setter, so the reset is published under the same monitor the loop
        // reads.
        setNeedStop(false);
        mCmdQueue.clear();
    }

    @Override
    public int stop() {
        // Only sets the flag and always returns 0; the transfer reacts later, when the loop next
        // checks the flag.
        setNeedStop(true);
        return 0;
    }

    @Override
    public void addTransferTask(TransferTask task) {
        Logger.i(TAG, "addTransferTask() = " + task);
        // Adds to the same queue that work() hands to the consumer, and whose size decides the
        // multi-task flag in progress calculations.
        mTaskList.add(task);
    }

    /**
     * 获取引擎返回结果类别
     */
    private ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes getResult() {
        // The starting value is always overwritten below; only CANCEL and SUCC codes map to
        // themselves, and every other code maps to FAILED.
        ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes retRes = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL;
        if (getResultCode() == ITransferDef.ETransResultCode.CANCEL.toIntValue()) {
            retRes = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL;
        } else if (getResultCode() == ITransferDef.ETransResultCode.SUCC.toIntValue()) {
            retRes = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_SUCC;
        } else {
            retRes = ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_FAILED;
        }
        return retRes;
    }

    private int getCancelDataType() {
        return mCancelDataType;
    }

    private void setCancelDataType(int cancelDataType) {
        this.mCancelDataType = cancelDataType;
    }

    private int getResultCode() {
        return mResultCode;
    }

    private void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * Holds an explicit engine reference; each callback logs and turns a state machine event into
     * an engine state message, using DATATYPE_NONE for events that belong to the session rather
     * than to a data type.
     */
    static final class InnerStateMachineObsrv implements ITStateMachineObsrv {
        final TransferEngine engine;

        InnerStateMachineObsrv(TransferEngine transferEngine) {
            this.engine = transferEngine;
        }

        @Override
        public void onInitBegin() {
            Logger.i("TransferEngine", "onInitBegin()");
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_INIT,
                    ITransferDef.ETransDataType.DATATYPE_NONE);
        }

        @Override
        public void onInitEnd() {
            Logger.i("TransferEngine", "onInitEnd()");
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_INIT_END,
                    ITransferDef.ETransDataType.DATATYPE_NONE);
        }

        @Override
        public void onDataBegin(ITransferDef.ETransDataType dataType) {
            Logger.i("TransferEngine", "onDataBegin() dataType = " + dataType);
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_DATA_BEGIN,
                    dataType);
        }

        @Override
        public void onDataEnd(ITransferDef.ETransDataType dataType, ITStateMachineObsrv.EMachineDataResult result,
                final int processCount, final int totalCount) {
            Logger.i("TransferEngine", "onDataEnd() dataType = " + dataType);
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_DATA_END,
                    dataType);
        }

        @Override
        public void onDataHandling(ITransferDef.ETransDataType dataType, final int processCount,
                final int totalCount, final String message) {
            Logger.i("TransferEngine", "onDataHandling() dataType = " + dataType + " curentIndex = "
                    + processCount + " size = " + totalCount);
            // The only callback that reports item counts, going through notifyProgressChanged with
            // the DATA_TRANSFERING state.
            this.engine.notifyProgressChanged(
                    ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_DATA_TRANSFERING, dataType,
                    processCount, totalCount, message);
        }

        @Override
        public void onEndRequest() {
            Logger.i("TransferEngine", "onEndRequest()");
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_SYNCEND,
                    ITransferDef.ETransDataType.DATATYPE_NONE);

        }

        @Override
        public void onEndConfirm() {
            Logger.i("TransferEngine", "onEndConfirm");
            // Reported as SYNCEND_CONFIRM, after onEndRequest has reported SYNCEND.
            engine.notifyStateChanged(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState.ETSTATE_SYNCEND_CONFIRM,
                    ITransferDef.ETransDataType.DATATYPE_NONE);
        }
    }
}
