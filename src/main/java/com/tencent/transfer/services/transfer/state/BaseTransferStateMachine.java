/*
 * Base class for the transfer state machines: each getNextStep call asks the subclass's
 * analysisNext for the command that follows mLastCmd, passes the old and new command to
 * onStateChanged and then saveCmd, and returns one reused TCommand carrying it. setTaskList loads
 * a queue of data types that getNextDataCom drains one at a time, turning each into a data command
 * and recording it as the current one. Progress and begin/end reports are turned back into data
 * types and sent to the observer given to the constructor. CustomerState holds the machine state
 * and counters that notifyStateChanged reads when choosing an observer callback.
 */
package com.tencent.transfer.services.transfer.state;

import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.command.ICommandConsumer;
import com.tencent.transfer.services.transfer.command.ITCommand;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.transfer.services.transfer.command.SyncTypeConvert;
import com.tencent.transfer.services.transfer.command.TCommand;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class BaseTransferStateMachine implements ITransferStateMachine {
    private static final String TAG = "BaseTransferStateMachine";

    /**
     * The command that getNextStep hands to analysisNext; initStates resets it to
     * CMD_PROCEDURE_START, and getNextStep reads it but does not advance it itself.
     */
    ITCommandDef.ETCommand mLastCmd = ITCommandDef.ETCommand.CMD_PROCEDURE_START;
    /**
     * Data types still waiting to be sent, drained by getNextDataCom; null until setTaskList
     * receives a non-null queue.
     */
    private Queue<ITransferDef.ETransDataType> mTaskList;
    /**
     * Copy of the full task list taken in setTaskList; it is not drained, so getDataTypeList still
     * reports every type after the queue is empty.
     */
    private List<ITransferDef.ETransDataType> mTotalTaskList;
    private ITStateMachineObsrv mObsrv = null;

    /**
     * Created on the first getNextStep with the consumer held at that moment; later steps only
     * call setCommand on it.
     */
    private TCommand theCommand = null;
    private ICommandConsumer mConsumer;

    /**
     * Set only by handleDataBegin, and only for commands that convertDataType can map.
     */
    private ITCommandDef.ETCommand lastDataCom;
    /**
     * Set by getNextDataCom on every poll, including CMD_TRANSITION_NONE for a type with no
     * mapping; left unchanged when the queue is already empty.
     */
    private ITCommandDef.ETCommand currentDataCom;
    CustomerState mCustomerState = null;

    /**
     * Reads as ERROR until a subclass calls setResult.
     */
    private int mResult = ITransferDef.ETransResultCode.ERROR.toIntValue();
    private boolean isNeedStop = false;
    protected ITCommandDef.ETCommand cmdBeforeGetStuff = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
    protected ITCommandDef.ETCommand cmdBeforeReconnect = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;

    protected abstract void onStateChanged(ITCommandDef.ETCommand lastCmd, ITCommandDef.ETCommand curCmd);

    protected abstract void saveCmd(ITCommandDef.ETCommand lastCmd, ITCommandDef.ETCommand curCmd);

    public abstract ITCommandDef.ETCommand analysisNext(ITCommandDef.ETCommand commandDefine);

    /**
     * The observer must be non-null, because notifyStateChanged and the handle methods call it
     * without a null check.
     */
    BaseTransferStateMachine(ITStateMachineObsrv observer) {
        this.mObsrv = observer;
        mCustomerState = new CustomerState();
    }

    @Override
    public void initStates(ICommandConsumer mConsumer) {
        mLastCmd = ITCommandDef.ETCommand.CMD_PROCEDURE_START;
        this.mConsumer = mConsumer;
        mCustomerState.init();
    }

    @Override
    public Queue<ITransferDef.ETransDataType> getTaskQueue() {
        return this.mTaskList;
    }

    @Override
    public void setTaskList(Queue<ITransferDef.ETransDataType> taskQueue) {
        mTotalTaskList = new ArrayList<>();
        if (taskQueue != null) {
            mTaskList = SyncTypeConvert.protocolType2TransferType(SyncTypeConvert.transferType2ProtocolType(taskQueue));
            LogUtil.i(TAG, "setTaskList mTaskList size = " + mTaskList.size());
            mTotalTaskList.addAll(mTaskList);
        }
    }

    @Override
    public ITCommand getNextStep() {
        ITCommandDef.ETCommand cmd = analysisNext(mLastCmd);
        onStateChanged(mLastCmd, cmd);
        saveCmd(mLastCmd, cmd);
        if (theCommand == null) {
            theCommand = new TCommand(mConsumer, cmd);
        } else {
            theCommand.setCommand(cmd);
        }
        return theCommand;
    }

    // 根据data列表依次返回下一个传输的数据项，如果队列弹完了返回空指令
    ITCommandDef.ETCommand getNextDataCom() {
        ITCommandDef.ETCommand retCom = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        // Checked with peek before poll, so an empty or missing queue returns CMD_TRANSITION_NONE
        // without touching currentDataCom.
        if (null == mTaskList || mTaskList.peek() == null) {
            return retCom;
        }
        ITransferDef.ETransDataType type = mTaskList.poll();
        retCom = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        if (type != null) {
            // Fourteen types are mapped; contact photos go out as CMD_DATA_TRANS_STREAM_HEAD, and
            // any other type yields CMD_TRANSITION_NONE while still being removed from the queue.
            switch (type) {
                case DATATYPE_CONTACT:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_CONTACT;
                    break;
                case DATATYPE_CONTACT_PHOTO:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_TRANS_STREAM_HEAD;
                    break;
                case DATATYPE_CONTACT_GROUP:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_GROUP;
                    break;
                case DATATYPE_SMS:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_SMS;
                    break;
                case DATATYPE_CALLLOG:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_CALLLOG;
                    break;
                case DATATYPE_BOOKMARK:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_BOOKMARK;
                    break;
                case DATATYPE_CALENDAR:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_CALENDAR;
                    break;
                case DATATYPE_PHOTO:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_PICTURE_STREAM;
                    break;
                case DATATYPE_MUSIC:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_AUDIO_STREAM;
                    break;
                case DATATYPE_VIDEO:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_VIDEO_STREAM;
                    break;
                case DATATYPE_SOFTWARE:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_STREAM;
                    break;
                case DATATYPE_PHOTO_LIST:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_PICTURE_LIST;
                    break;
                case DATATYPE_MUSIC_LIST:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_AUDIO_LIST;
                    break;
                case DATATYPE_VIDEO_LIST:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_VIDEO_LIST;
                    break;
                case DATATYPE_SOFTWARE_LIST:
                    retCom = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_LIST;
                    break;
                default:
                    retCom = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
                    break;
            }
        }
        // Recorded so that handleClientDataProgress can tag client progress with the item now
        // being sent.
        setCurrentDataType(retCom);
        return retCom;
    }

    /**
     * Sends the callback that matches CustomerState's machine state; EMACHINE_STATE_NONE sends
     * nothing. Only the data begin and end cases pass CustomerState values, with data end adding
     * the result, success count and total.
     */
    void notifyStateChanged() {
        EMachineState state = mCustomerState.getMachineState();

        switch (state) {
            case EMACHINE_STATE_INIT_BEGIN:
                mObsrv.onInitBegin();
                break;
            case EMACHINE_STATE_INIT_END:
                mObsrv.onInitEnd();
                break;
            case EMACHINE_STATE_END_REQUEST:
                mObsrv.onEndRequest();
                break;
            case EMACHINE_STATE_END_CONFIRM:
                mObsrv.onEndConfirm();
                break;
            case EMACHINE_STATE_DATA_BEGIN:
                mObsrv.onDataBegin(mCustomerState.getDataType());
                break;
            case EMACHINE_STATE_DATA_END:
                mObsrv.onDataEnd(mCustomerState.getDataType(), mCustomerState.getDataResult(),
                        mCustomerState.getSuccCount(),
                        mCustomerState.getTotal());
            default:
                break;
        }
    }

    protected void setResult(int result) {
        mResult = result;
    }

    @Override
    public int getResult() {
        return mResult;
    }

    private void setCurrentDataType(ITCommandDef.ETCommand dataType) {
        this.currentDataCom = dataType;
    }

    @Override
    public ITCommandDef.ETCommand getCurrentDataType() {
        return currentDataCom;
    }

    private void setLastDataType(ITCommandDef.ETCommand dataType) {
        this.lastDataCom = dataType;
    }

    ITCommandDef.ETCommand getLastDataType() {
        return lastDataCom;
    }

    @Override
    public abstract boolean writeCmdRet(ICommandConsumer.CommandRet commandRet);

    @Override
    public List<ITransferDef.ETransDataType> getDataTypeList() {
        // An empty new list is returned before setTaskList has run; afterwards the internal list
        // itself is returned, so changes made by the caller affect it.
        if (mTotalTaskList == null) {
            return new ArrayList<>();
        }
        return mTotalTaskList;
    }

    @Override
    public void setNeedStop(boolean isStop) {
        this.isNeedStop = isStop;
    }

    boolean isNeedStop() {
        return this.isNeedStop;
    }

    /**
     * Commands that convertDataType cannot map, such as CMD_DATA_GROUP or the list commands, fire
     * no callback and leave lastDataCom unchanged.
     */
    void handleDataBegin(ITCommandDef.ETCommand cmd) {
        LogUtil.i(TAG, "handleDataBegin() begin new data = " + cmd);
        ITransferDef.ETransDataType type = convertDataType(cmd);
        if (type != null) {
            mObsrv.onDataBegin(type);
            setLastDataType(cmd);
        }

    }

    /**
     * Unlike the data end path in notifyStateChanged, this passes a null result and zero counts.
     */
    void handleDataEnd(ITCommandDef.ETCommand cmd) {
        LogUtil.i(TAG, "handleDataEnd() end data = " + cmd);
        ITransferDef.ETransDataType type = convertDataType(cmd);
        if (type != null) {
            mObsrv.onDataEnd(type, null, 0, 0);
        }
    }

    /**
     * Reverses getNextDataCom for ten commands; CMD_DATA_GROUP, the four list commands and
     * anything else give null. Example: CMD_DATA_PICTURE_STREAM gives DATATYPE_PHOTO.
     */
    private ITransferDef.ETransDataType convertDataType(ITCommandDef.ETCommand command) {
        ITransferDef.ETransDataType retType = null;
        if (command != null) {
            switch (command) {
                case CMD_DATA_CONTACT:
                    retType = ITransferDef.ETransDataType.DATATYPE_CONTACT;
                    break;
                case CMD_DATA_TRANS_STREAM_HEAD:
                    retType = ITransferDef.ETransDataType.DATATYPE_CONTACT_PHOTO;
                    break;
                case CMD_DATA_SMS:
                    retType = ITransferDef.ETransDataType.DATATYPE_SMS;
                    break;
                case CMD_DATA_CALLLOG:
                    retType = ITransferDef.ETransDataType.DATATYPE_CALLLOG;
                    break;
                case CMD_DATA_BOOKMARK:
                    retType = ITransferDef.ETransDataType.DATATYPE_BOOKMARK;
                    break;
                case CMD_DATA_CALENDAR:
                    retType = ITransferDef.ETransDataType.DATATYPE_CALENDAR;
                    break;
                case CMD_DATA_PICTURE_STREAM:
                    retType = ITransferDef.ETransDataType.DATATYPE_PHOTO;
                    break;
                case CMD_DATA_AUDIO_STREAM:
                    retType = ITransferDef.ETransDataType.DATATYPE_MUSIC;
                    break;
                case CMD_DATA_VIDEO_STREAM:
                    retType = ITransferDef.ETransDataType.DATATYPE_VIDEO;
                    break;
                case CMD_DATA_SOFTWARE_STREAM:
                    retType = ITransferDef.ETransDataType.DATATYPE_SOFTWARE;
                    break;
                default:
                    break;
            }
        }

        return retType;
    }

    /**
     * cmd must be non-null, since a switch on a null enum throws NullPointerException. Only the
     * four stream commands pass fileName along; record types pass null. Commands without a case
     * report nothing.
     */
    private void handleDataProgress(ITCommandDef.ETCommand cmd, int currentIndex, int total,
            String fileName) {
        switch (cmd) {
            case CMD_DATA_CONTACT:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_CONTACT, currentIndex,
                        total, null);
                break;
            case CMD_DATA_TRANS_STREAM_HEAD:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_CONTACT_PHOTO,
                        currentIndex, total, null);
                break;
            case CMD_DATA_SMS:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_SMS, currentIndex, total,
                        null);
                break;
            case CMD_DATA_CALLLOG:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_CALLLOG, currentIndex,
                        total, null);
                break;
            case CMD_DATA_BOOKMARK:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_BOOKMARK, currentIndex,
                        total, null);
                break;
            case CMD_DATA_CALENDAR:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_CALENDAR, currentIndex,
                        total, null);
                break;
            case CMD_DATA_SOFTWARE_STREAM:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_SOFTWARE, currentIndex,
                        total, fileName);
                break;
            case CMD_DATA_PICTURE_STREAM:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_PHOTO, currentIndex,
                        total, fileName);
                break;
            case CMD_DATA_AUDIO_STREAM:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_MUSIC, currentIndex,
                        total, fileName);
                break;
            case CMD_DATA_VIDEO_STREAM:
                mObsrv.onDataHandling(ITransferDef.ETransDataType.DATATYPE_VIDEO, currentIndex,
                        total, fileName);
                break;
            default:
                break;
        }
    }

    /**
     * Reports are dropped when ret, its progress or its receiveCmd is null, or when the progress
     * is not data progress. The data type comes from getCurrentDataType, not from receiveCmd, so
     * it follows the item last taken from the queue.
     */
    void handleClientDataProgress(ICommandConsumer.CommandRet ret) {
        if (ret == null) {
            return;
        }

        if (ret.progress == null) {
            return;
        }

        if (ret.progress.isDataProgress) {
            if (ret.receiveCmd == null) {
                return;
            }
            LogUtil.i(TAG, "ret.progress.currentIndex = " + ret.progress.currentIndex
                    + " ret.progress.total = "
                    + ret.progress.total);
            ITCommandDef.ETCommand currentCmd = getCurrentDataType();

            handleDataProgress(currentCmd, ret.progress.currentIndex, ret.progress.total,
                    ret.progress.fileName);

        }
    }

    /**
     * Same checks as the client path, but the data type comes from the received command, because
     * this side learns what is arriving only from the peer.
     */
    void handleServerDataProgress(ICommandConsumer.CommandRet ret) {

        if (ret == null) {
            return;
        }

        if (ret.progress == null) {
            return;
        }

        if (ret.progress.isDataProgress) {
            if (ret.receiveCmd == null) {
                return;
            }
            LogUtil.i(TAG, "ret.progress.currentIndex = " + ret.progress.currentIndex
                    + " ret.progress.total = "
                    + ret.progress.total);
            ITCommandDef.ETCommand retCmd = ret.receiveCmd;

            handleDataProgress(retCmd, ret.progress.currentIndex, ret.progress.total,
                    ret.progress.fileName);

        }
    }

    /**
     * Holds the state that notifyStateChanged reads; the enclosing machine creates it once and
     * initStates resets it.
     */
    public class CustomerState {

        private ITransferDef.ETransDataType dataType;
        private int currentIndex;
        private int total;
        private EMachineState machineState;
        private int succCount;
        private ITStateMachineObsrv.EMachineDataResult dataResult;

        /**
         * Starts with no data type, zero counts, no machine state and a successful result.
         */
        public CustomerState() {
            this.dataType = ITransferDef.ETransDataType.DATATYPE_NONE;
            this.currentIndex = 0;
            this.succCount = 0;
            this.total = 0;
            this.machineState = EMachineState.EMACHINE_STATE_NONE;
            dataResult = ITStateMachineObsrv.EMachineDataResult.EDATA_SUCC;
        }

        ITStateMachineObsrv.EMachineDataResult getDataResult() {
            return dataResult;
        }

        public void setDataResult(ITStateMachineObsrv.EMachineDataResult dataResult) {
            this.dataResult = dataResult;
        }

        /**
         * Resets four fields; succCount and dataResult keep their earlier values.
         */
        public void init() {
            setDataType(ITransferDef.ETransDataType.DATATYPE_NONE);
            setCurrentIndex(0);
            setTotal(0);
            setMachineState(EMachineState.EMACHINE_STATE_NONE);
        }

        public ITransferDef.ETransDataType getDataType() {
            return dataType;
        }

        public void setDataType(ITransferDef.ETransDataType dataType) {
            this.dataType = dataType;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        EMachineState getMachineState() {
            return machineState;
        }

        public void setMachineState(EMachineState machineState) {
            this.machineState = machineState;
        }

        int getSuccCount() {
            return succCount;
        }

        public void setSuccCount(int succCount) {
            this.succCount = succCount;
        }

    }

    enum EMachineState {
        EMACHINE_STATE_NONE, // 无状态
        EMACHINE_STATE_INIT_BEGIN, // 机器开始初始化
        EMACHINE_STATE_INIT_END, // 机器初始化完成
        EMACHINE_STATE_DATA_BEGIN, // 一项数据开始传输回调
        EMACHINE_STATE_DATA_END, // 一项数据传输结束回调
        EMACHINE_STATE_END_REQUEST, // 机器请求结束
        EMACHINE_STATE_END_CONFIRM, // 结束确认回调
    }

}
