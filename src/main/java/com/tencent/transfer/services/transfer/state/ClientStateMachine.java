/*
 * Runs the client side of a transfer session as a command state machine. Each command result comes
 * in through writeCmdRet and is kept in mRet. analysisNext then picks the next command by trying,
 * in order: cancellation, result states such as network errors, the flow-control get-stuff check,
 * data-command handling, and finally a fixed transition table keyed on the last command. saveCmd
 * records which command to go back to after a get-stuff pause or a reconnect, and onStateChanged
 * turns chosen transitions into customer-visible machine states and data begin/end calls. Counters
 * for packets sent, pending get-stuffs and network retries are fields shared across these paths.
 */
package com.tencent.transfer.services.transfer.state;

import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.command.CommandHelp;
import com.tencent.transfer.services.transfer.command.ICommandConsumer;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.transfer.services.transfer.command.SyncTypeConvert;
import com.tencent.wscl.common.util.LogUtil;

public class ClientStateMachine extends BaseTransferStateMachine {
    
    private static final String TAG = "ClientStateMachine";

    /**
     * Last result passed to writeCmdRet, read by every handler that analysisNext calls; it is null
     * before the first result and stays the same until the next writeCmdRet replaces it.
     */
    private ICommandConsumer.CommandRet mRet = null;

    /**
     * 已经连续发送的数据包数。
     */
    private int mSendedDataPackageNum = 0;

    /**
     * 连续发送的数据包数达到此值减一时，需要发送getstuff
     */
    private int MAX_GET_STUFFNUM = 3;

    /**
     * Limit used instead of MAX_GET_STUFFNUM for media commands; generalGetStuffNum sets it to 2
     * or 3 when the procedure starts.
     */
    private int MEDIA_GET_STUFFNUM = 3;
    
    /**
     * Count of consecutive network errors; handleNetError raises it, and handleComRet resets it on
     * any non-network result unless the last command was a sync-init resend.
     */
    private int mReSendNum=0;
    
    /**
     * Once mReSendNum reaches this value, isNeedReSend fails and the transfer ends with a timeout
     * result.
     */
    private int MAX_RESEND_NUM= 40;

    /**
     * Get-stuff requests sent but not yet answered: raised in isNeedGetStuff and lowered when an
     * RET_RECEIVE_SCGETSTUFF reply arrives; handleComConvert compares it with 2 to decide whether
     * to wait.
     */
    private int mGetStuffNum = 0;

    /**
     * Data command to resume after a get-stuff exchange; written by saveCmd.
     */
    private ITCommandDef.ETCommand mCmdBeforeGetStuff;

    /**
     * Command to resume after a reconnect exchange; written by saveCmd on every transition that
     * does not come from a reconnect command.
     */
    private ITCommandDef.ETCommand mCmdBeforeReconnect;

    /**
     * 构造函数
     * 
     * @param observer 迁移命令完成的观察者
     */
    public ClientStateMachine(ITStateMachineObsrv observer) {
        super(observer);
    }

    /**
     * 获得当前状态机的下一条命令
     * 
     * @return 当前状态机的下一条命令
     */
    @Override
    public ITCommandDef.ETCommand analysisNext(ITCommandDef.ETCommand mLastCmd) {
        ITCommandDef.ETCommand nextCmd = null;
        // Cancellation is checked first, so it wins over every other result; a null from any
        // handler means that handler made no decision and the next one is tried.
        nextCmd = handleCancle(mLastCmd, mRet);
        if (nextCmd == null) {
            nextCmd = handleComRet(mLastCmd, mRet);
            if (nextCmd == null) {
                // The get-stuff check runs before handleDataCmd, so the packet count is not raised
                // in this round; it is reset instead, so counting starts again after the pause.
                if (isNeedGetStuff(mLastCmd, mRet)) {
                    nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSGetStuff;
                    setSendedDataPackageNum(0);
                } else if (mLastCmd.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
                    nextCmd = handleDataCmd(mLastCmd, mRet);
                } else {
                    nextCmd = handleComConvert(mRet, mLastCmd);
                }
            }
        }
        return nextCmd;
    }

    /**
     * 状态机需要这个函数传递上一条命令的返回值
     * 
     * @param ret 上一条命令的返回值
     * @return 上一条命令是否接受成功
     */
    @Override
    public boolean writeCmdRet(ICommandConsumer.CommandRet ret) {
        // Progress is handled as soon as the result arrives, separately from choosing the next
        // command; the result is always accepted.
        mRet = ret;
        handleClientDataProgress(mRet);
        return true;
    }

    private ITCommandDef.ETCommand handleCancle(ITCommandDef.ETCommand mLastCmd,
            ICommandConsumer.CommandRet mRet) {
        ITCommandDef.ETCommand nextCmd = null;
        // The peer cancelled: reply with SCSyncCancel and clear the stop flag so the local-stop
        // branch does not also send CSSyncCancel later.
        if (mRet != null && mRet.retState == ICommandConsumer.CmdRetState.RET_RECEIVE_CANCEL) {
            nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_SCSyncCancel;
            setNeedStop(false);
        } else if (mRet != null
                && (mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE || mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE)) {
            //当socket断开时，不再发送cancel命令
        } else if (isNeedStop() && mLastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel
                && mLastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel) {
            // A local stop request sends CSSyncCancel only once; it is skipped while already
            // sending or waiting for the cancel reply.
            nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel;
        }
        return nextCmd;
    }
    
    private ITCommandDef.ETCommand handleComRet(ITCommandDef.ETCommand mLastCmd,
            ICommandConsumer.CommandRet mRet) {
        ITCommandDef.ETCommand nextCmd = null;
        if (mRet == null) {
            return nextCmd;
        }
        // Network errors go to handleNetError and return before the retry counter below can be
        // reset.
        if (mRet.retState == ICommandConsumer.CmdRetState.RET_NET_ERROR || mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE || mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE) {
            return nextCmd = handleNetError(mLastCmd, mRet);
        }
        
        // The counter is kept across the resend command itself, so repeated WAIT_SCSyncInit
        // failures add up; any other non-network result starts it again from zero.
        if (mLastCmd != ITCommandDef.ETCommand.CMD_COMMAND_RESEND_CSSyncInit&&mLastCmd != ITCommandDef.ETCommand.CMD_COMMAND_RESEND_SCSyncInit){
            setmReSendNum(0);
        }
        
        switch (mRet.retState) {
            case RET_DATA_ERROR:
                // A data error ends the current data stream rather than the whole session.
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSStreamDataEnd;
                break;

            case RET_RECEIVE_ERROR_CMD:
                // handleErrorCmd returns the last command unchanged, so that command is chosen
                // again.
                nextCmd = handleErrorCmd(mLastCmd);
                break;

            case RET_RECEIVE_GETSTUFF:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff;
                break;

            case RET_RECONNECT:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT;
                break;

            case RET_RECEIVE_RECONNECT:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT;
                break;

            case RET_RECEIVE_SCGETSTUFF:
                // The peer answered one of our get-stuff requests, so one fewer is pending, and
                // sending resumes at the saved command.
                mGetStuffNum--;
                nextCmd = getComBeforeGetStuff();
                break;

            case RET_WAIT_SCCANCEL_NET_CLOSE:
                // The connection closed while waiting for the cancel reply; this still counts as a
                // cancel and the machine stops.
                setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
                nextCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
                break;

            default:
                break;
        }
        return nextCmd;
    }

    private ITCommandDef.ETCommand handleComConvert(ICommandConsumer.CommandRet mRet,
            ITCommandDef.ETCommand mLastCmd) {
        // Any last command not listed below maps to CMD_TRANSITION_NONE.
        ITCommandDef.ETCommand nextCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        switch (mLastCmd) {
            case CMD_PROCEDURE_START:
                // Memory is checked only once per session, at the start, so MEDIA_GET_STUFFNUM
                // keeps this value for the whole transfer.
                generalGetStuffNum();// 根据剩余内存确定媒体数据连续发送的包数
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSSyncInit;
                break;
            case CMD_COMMAND_CSSyncInit:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncInit;
                break;
            case CMD_COMMAND_RESEND_CSSyncInit:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncInit; 
                break;
            case CMD_COMMAND_WAIT_SCSyncInit:
                // The sync types in the peer's init reply become the task list; if getNextDataCom
                // finds nothing to send, the session goes straight to sync end.
                setTaskList(SyncTypeConvert.protocolType2TransferType(mRet.syncType));
                nextCmd = getNextDataCom();
                if (nextCmd == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
                    nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSSyncEnd;
                }
                break;
            case CMD_COMMAND_CSStreamDataEnd:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCStreamDataEnd;
                break;
            case CMD_COMMAND_WAIT_SCStreamDataEnd:
                // A new stream starts its packet count from zero.
                setSendedDataPackageNum(0);
                nextCmd = getNextDataCom();
                if (nextCmd == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
                    nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSSyncEnd;
                }
                break;
            case CMD_COMMAND_CSSyncEnd:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncEnd;
                break;
            case CMD_COMMAND_WAIT_SCSyncEnd:
                setResult(ITransferDef.ETransResultCode.SUCC.toIntValue());
                nextCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
                break;
            case CMD_COMMAND_CSSyncCancel:
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel;
                break;
            case CMD_COMMAND_WAIT_SCSyncCancel:
                setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
                nextCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
                break;
            case CMD_COMMAND_CSGetStuff:
                // Example: after the first get-stuff, mGetStuffNum is 1, so sending resumes; a
                // second one before any reply makes it 2, and the client waits.
                if (mGetStuffNum < 2) {
                    // 连续的getstuff少于2次，继续发送getstuff之前的命令
                    nextCmd = getComBeforeGetStuff();
                } else {
                    // 连续的getstuff达到2次，等待对方回复
                    nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCGetStuff; 
                }
                break;
            case CMD_COMMAND_WAIT_SCGetStuff:
                nextCmd = getComBeforeGetStuff();
                LogUtil.i(TAG, "handleComConvert() nextCom = " + nextCmd);
                break;
            case CMD_COMMAND_SCSyncCancel:
                setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
                nextCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
                break;
            case CMD_COMMAND_CSRECONNECT: 
                nextCmd = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT;
                break;
            case CMD_COMMAND_WAIT_SCRECONNECT:
                // After the reconnect reply, resume the command saved before the reconnect, with
                // waiting states mapped back to their sending commands.
                nextCmd = getComBeforeReconnect();
                break;
            case CMD_COMMAND_SCRECONNECT: //收到对方的重连请求，回到重连前的命令
                nextCmd = getComBeforeReconnect();
                break;
                
            case CMD_COMMAND_SCGetStuff://收到对方的getstuff请求，回到getstuff前的命令
                nextCmd = getComBeforeGetStuff();
                break;

            default:
                break;
        }
        return nextCmd;
    }

    /**
     * Returns the next command by reassigning the parameter. Closed or unreachable sockets end at
     * once with a specific result. Other network errors are retried: waiting for the init reply
     * becomes a resend of init, waiting for the reconnect reply sends the reconnect again, and any
     * other command is returned unchanged and so repeated.
     */
    private ITCommandDef.ETCommand handleNetError(ITCommandDef.ETCommand mLastCmd, ICommandConsumer.CommandRet mRet) {
        if (mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE) {
            setResult(ITransferDef.ETransResultCode.NET_ERROR_SOCKET_CLOSE.toIntValue());
            mLastCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        } else if (mRet.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE) {
            setResult(ITransferDef.ETransResultCode.NET_ERROR_SOCKET_UNREACHABLE.toIntValue());
            mLastCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        } else {
            if (isNeedReSend()){
                switch (mLastCmd) {
                    case CMD_COMMAND_WAIT_SCSyncInit:
                        mLastCmd = ITCommandDef.ETCommand.CMD_COMMAND_RESEND_CSSyncInit; //需要重试
                        break;
                    case CMD_COMMAND_WAIT_SCRECONNECT: 
                        mLastCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT;
                        break;
                        
                    default:
                        break;
                }
            }else{
                // Retries are used up: record a timeout and stop.
                setResult(ITransferDef.ETransResultCode.NET_ERROR_TIMEOUT.toIntValue());
                mLastCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE; 
            }
            // Example: the count goes 0 to 40 over the first 40 errors, each of which is retried;
            // on the 41st, 40 < 40 fails and the transfer times out.
            int pastTime=getmReSendNum();
            setmReSendNum(pastTime + 1);
            LogUtil.i(TAG, "handleNetError() time = "+pastTime);
        }
        return mLastCmd;
    }

    /**
     * Both branches do nothing, so the last command is always returned as it came in.
     */
    private ITCommandDef.ETCommand handleErrorCmd(ITCommandDef.ETCommand mLastCmd) {
        switch (mLastCmd) {
            case CMD_COMMAND_WAIT_SCSyncInit:
                break;

            default:
                break;
        }

        return mLastCmd;
    }

    /**
     * A data-end result moves on to closing the stream; otherwise the same data command is
     * returned, so the next packet of that type is sent and counted.
     */
    private ITCommandDef.ETCommand handleDataCmd(ITCommandDef.ETCommand mLastCmd,
            ICommandConsumer.CommandRet mRet) {
        if (mRet != null && mRet.retState == ICommandConsumer.CmdRetState.RET_CLENT_DATAEND) {
            mLastCmd = ITCommandDef.ETCommand.CMD_COMMAND_CSStreamDataEnd;
        } else {
            setSendedDataPackageNum(getSendedDataPackageNum() + 1);
        }

        return mLastCmd;
    }

    /**
     * Raises mGetStuffNum as a side effect whenever it returns true. Commands that are not media,
     * entity or contact photo return false at once, including every non-data command.
     */
    private boolean isNeedGetStuff(ITCommandDef.ETCommand mLastCmd, ICommandConsumer.CommandRet mRet) {
        boolean isNeedGetStuff = false;

        if (mRet != null && mRet.retState == ICommandConsumer.CmdRetState.RET_CLENT_DATAEND) {
            // 一组数据发送结束，不需要getstuff
            isNeedGetStuff = false;
        } else {
            int maxStuffNum_1 = MAX_GET_STUFFNUM;
            if (CommandHelp.isMedia(mLastCmd)) {
                maxStuffNum_1 = MEDIA_GET_STUFFNUM;
            } else if (CommandHelp.isEntity(mLastCmd)) {
                maxStuffNum_1 = MAX_GET_STUFFNUM;
            } else if (CommandHelp.isContactPhoto(mLastCmd)) {
                maxStuffNum_1 = MAX_GET_STUFFNUM;
            } else {
                return false;
            }
            // The threshold is the limit minus one. Example with limit 3: results one and two
            // raise the count to 1 and 2; on the third, 2 >= 2 chooses get-stuff, so one is sent
            // after every third packet. With a media limit of 2, one is sent after every second
            // packet.
            maxStuffNum_1--;

            if (getSendedDataPackageNum() >= maxStuffNum_1) {
                mGetStuffNum++;
                isNeedGetStuff = true;
            }
        }

        return isNeedGetStuff;
    }

    private int getSendedDataPackageNum() {
        return mSendedDataPackageNum;
    }

    private void setSendedDataPackageNum(int num) {
        this.mSendedDataPackageNum = num;
    }
    
    private boolean isNeedReSend(){
        if (getmReSendNum()<MAX_RESEND_NUM){
            return true;
        }else{
            return false;
        }
    }

    public int getmReSendNum() {
        return mReSendNum;
    }

    public void setmReSendNum(int mReSendNum) {
        this.mReSendNum = mReSendNum;
    }

	/**
	 * Only the four transitions below change the customer-visible machine state; data begin and
	 * end calls are handled separately after them.
	 */
	@Override
	protected void onStateChanged(ITCommandDef.ETCommand lastState,
			ITCommandDef.ETCommand newState) {
		LogUtil.i(TAG, "onCommandStateFired() lastState = " + lastState + " newState = " + newState);
        if (lastState == ITCommandDef.ETCommand.CMD_PROCEDURE_START && newState == ITCommandDef.ETCommand.CMD_COMMAND_CSSyncInit) {
            mCustomerState.setMachineState(BaseTransferStateMachine.EMachineState.EMACHINE_STATE_INIT_BEGIN);
            notifyStateChanged();
        } else if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncInit &&
                newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
            mCustomerState.setMachineState(BaseTransferStateMachine.EMachineState.EMACHINE_STATE_INIT_END);
            notifyStateChanged();
        } else if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_CSSyncEnd && newState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncEnd) {
            mCustomerState.setMachineState(BaseTransferStateMachine.EMachineState.EMACHINE_STATE_END_REQUEST);
            notifyStateChanged();
        } else if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncEnd && newState == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
            mCustomerState.setMachineState(BaseTransferStateMachine.EMachineState.EMACHINE_STATE_END_CONFIRM);
            notifyStateChanged();
        }

        // The first data command after the init reply opens the first data type.
        if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncInit &&
                newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
            handleDataBegin(newState);
        }

        // Moving from one stream to the next closes the previous data type before opening the new
        // one.
        if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCStreamDataEnd &&
                newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
                handleDataEnd(getLastDataType());
                handleDataBegin(newState);
        }

        // The last stream is closed before sync end is requested.
        if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCStreamDataEnd &&
            newState == ITCommandDef.ETCommand.CMD_COMMAND_CSSyncEnd) {
            handleDataEnd(getLastDataType());
        }
	}
    
    /**
     * Returns null if no get-stuff transition has been saved yet.
     */
    private ITCommandDef.ETCommand getComBeforeGetStuff() {
        return mCmdBeforeGetStuff;
    }

    /**
     * Waiting states are mapped back to their sending commands, so after a reconnect the get-stuff
     * or cancel is sent again instead of going back to waiting for a reply.
     */
    private ITCommandDef.ETCommand getComBeforeReconnect() {
        if (mCmdBeforeReconnect == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCGetStuff) {
            return ITCommandDef.ETCommand.CMD_COMMAND_CSGetStuff;
        } else if (mCmdBeforeReconnect == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel) {
            return ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel;
        } else {
            return mCmdBeforeReconnect;
        }
    }

    @Override
    protected void saveCmd(ITCommandDef.ETCommand lastCmd, ITCommandDef.ETCommand nextCmd) {
        // The command is saved only when entering get-stuff from outside the get-stuff and
        // reconnect commands, so repeated get-stuffs or reconnects in between do not overwrite the
        // data command to resume.
        if (nextCmd == ITCommandDef.ETCommand.CMD_COMMAND_CSGetStuff
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSGetStuff
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCGetStuff
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT
                ) { // 只保存到getstuff的上一条命令
            LogUtil.i(TAG, "saveLastCmd() lastCmd = " + lastCmd + "nextCmd = " + nextCmd);
            mCmdBeforeGetStuff = lastCmd;
        }

        // Every transition except one that comes from a reconnect command updates this field, so
        // it holds the last command before the reconnect sequence began.
        if (lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT
                && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT &&
                lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT
                ) {
            LogUtil.i(TAG, "saveCmdBeforeReconnect() lastCmd = " + lastCmd);
            mCmdBeforeReconnect = lastCmd;
        }

        // Stores nextCmd as the last command.
        mLastCmd = nextCmd;
    }

    private void generalGetStuffNum() {

        try {
            // 根据剩余内存的大小确定媒体数据连续发送的包数
            long availableMemory = Runtime.getRuntime().maxMemory()
                    - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();

            // Available heap is the maximum heap minus the part already in use (total minus free).
            // Example: max 64 MiB, total 40 MiB, free 5 MiB gives 29 MiB, which is at least 6 MiB
            // (6291456 bytes), so the limit is 3; below that it is 2.
            if (availableMemory < (6 * 1024 * 1024)) {
                MEDIA_GET_STUFFNUM = 2;
            } else {
                MEDIA_GET_STUFFNUM = 3;
            }
        } catch (Throwable e) {
            // On any Throwable, MEDIA_GET_STUFFNUM keeps its previous value.
            LogUtil.i(TAG, "" + e.toString());
        }
    }
}
