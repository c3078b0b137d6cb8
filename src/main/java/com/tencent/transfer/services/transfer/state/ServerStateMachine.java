/*
 * Picks the server side's next protocol command after each step of a transfer. writeCmdRet stores
 * the latest command result in mRet, and analysisNext then checks it in a fixed order: cancel
 * handling first, then result-driven transitions (network errors, sync init and end, get-stuff,
 * reconnect), then data-command stepping, and finally the fixed command sequence in
 * handleComConvert. saveCmd records which command to resume after a reconnect, get-stuff or resent
 * sync-init detour, and handleComConvert reads those saved commands back. onStateChanged turns
 * selected transitions into coarse machine states for the observer and marks where data phases
 * begin and end. The timeout counter, the cancel flag and isNeedStuff carry state from one
 * analysisNext call to the next.
 */
package com.tencent.transfer.services.transfer.state;

import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.command.CommandHelp;
import com.tencent.transfer.services.transfer.command.ICommandConsumer;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.transfer.services.transfer.command.SyncTypeConvert;
import com.tencent.wscl.common.util.LogUtil;

public class ServerStateMachine extends BaseTransferStateMachine {
  /**
   * Latest result from writeCmdRet, read by every stage of analysisNext; it is null until the
   * first result is written.
   */
  private ICommandConsumer.CommandRet mRet;
  private static final String TAG = "ServerStateMachine";
  /**
   * Limit on consecutive network errors; handleNetError retries while the count is below this and
   * ends the transfer once it reaches it.
   */
  private static final int TIMEOUT_MAX_NUM = 40;
  /**
   * A get-stuff request is answered at once only when the receive queue holds at most this many
   * packages; otherwise the answer is deferred through isNeedStuff.
   */
  private static final int MAX_STUFF_QUEUE_COUNT = 3;
  private int mTimeoutNum = 0;
  /**
   * Resume points written by saveCmd and returned by handleComConvert once the matching detour
   * completes.
   */
  private ITCommandDef.ETCommand mCmdBeforeReconnect;
  private ITCommandDef.ETCommand mCmdBeforeGetStuff;
  private ITCommandDef.ETCommand mCmdBeforeResendSyncinit;
  /**
   * Set when a get-stuff request was deferred because the queue was too full; handleDataCom
   * answers it once the queue has drained and then clears it.
   */
  private boolean isNeedStuff = false;

  public ServerStateMachine(ITStateMachineObsrv observer) {
    super(observer);
  }

  @Override
  public ITCommandDef.ETCommand analysisNext(ITCommandDef.ETCommand cmd) {
    // Cancel handling runs first, so a pending cancel overrides any other result-driven
    // transition.
    ITCommandDef.ETCommand nextCmd = handleCancle(mRet, cmd);
    if (nextCmd != null) {
      return nextCmd;
    }
    nextCmd = handleComRet(mRet, cmd);
    // The empty branch means a command chosen from the result is used as is, and the later stages
    // are skipped.
    if (nextCmd != null) {
    } else if (cmd.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
      nextCmd = handleDataCom(mRet, cmd);
    } else {
      nextCmd = handleComConvert(mRet, cmd);
    }

    return nextCmd;
  }

  @Override
  public boolean writeCmdRet(ICommandConsumer.CommandRet ret) {
    // Stored before analysisNext runs, because every stage of analysisNext reads mRet rather than
    // taking a result argument.
    mRet = ret;
    handleServerDataProgress(ret);
    return false;
  }

  /**
   * A peer cancel clears the stop request. Inside a data command the reply is postponed: the flag
   * is set, and the next call answers with SCSyncCancel. Outside data, the reply is sent at once.
   * A local stop request sends CSSyncCancel unless a cancel is already under way or a data command
   * is running.
   */
  private ITCommandDef.ETCommand handleCancle(ICommandConsumer.CommandRet ret,
      ITCommandDef.ETCommand ccmd) {
    if (ret != null && ret.retState == ICommandConsumer.CmdRetState.RET_RECEIVE_CANCEL) {
      if (ccmd == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel) {
        setNeedStop(false);
      } else {
        setNeedStop(false);
        if (CommandHelp.isData(ccmd)) {
          setReceiveCancle(true);
        } else {
          return ITCommandDef.ETCommand.CMD_COMMAND_SCSyncCancel;
        }
      }
    } else if (isReceiveCancle()) {
      setReceiveCancle(false);
      return ITCommandDef.ETCommand.CMD_COMMAND_SCSyncCancel;
    } else if (ret != null && (ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE
        || ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE)) {
      //转到其他逻辑
    } else if (isNeedStop() && ccmd != ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel
        && ccmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel
        && !CommandHelp.isData(ccmd)) {
      return ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel;
    }
    return null;
  }

  private ITCommandDef.ETCommand handleComRet(ICommandConsumer.CommandRet ret,
      ITCommandDef.ETCommand ccmd) {
    if (ret != null) {
      if (ret.retState == ICommandConsumer.CmdRetState.RET_NET_ERROR
          || ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE
          || ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE) {
        return handleNetError(ccmd, ret);
      } else {
        // Any result other than a network error resets the counter, so the limit only counts
        // errors that come one after another.
        setmTimeoutNum(0);
        switch (ret.retState) {
          case RET_FAILED:
            return ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel;
          case RET_RECEIVE_ERROR_CMD:
            return handleErrorCmd(ret, ccmd);
          case RET_RECEIVE_SYNCINIT:
            // mRet is the same object as ret here, because analysisNext passes mRet in.
            setTaskList(SyncTypeConvert.protocolType2TransferType(mRet.syncType));
            return ITCommandDef.ETCommand.CMD_COMMAND_RESEND_SCSyncInit;
          case RET_RECEIVE_SYNCEND:
            return ITCommandDef.ETCommand.CMD_COMMAND_SCSyncEnd;
          case RET_RECEIVE_GETSTUFF:
            LogUtil.i(TAG,
                "receive get stuff request. current receive queue size = " + ret.receivePackageCount);
            // Example: a queue of 3 is answered with SCGetStuff. A queue of 4 sets isNeedStuff and
            // returns null, so analysisNext carries on with data or sequence handling until the
            // queue drains.
            if (ret.receivePackageCount <= MAX_STUFF_QUEUE_COUNT) {
              isNeedStuff = false;
              return ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff;
            } else {
              isNeedStuff = true;
              return null;
            }
          case RET_WAIT_SCCANCEL_NET_CLOSE:
            setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
            return ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
          case RET_RECONNECT:
            return ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT;
          case RET_SEND_RECONNECT:
            return ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT;
          case RET_RECEIVE_RECONNECT:
            return ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT;
          default:
            break;
        }
      }
    }
    return null;
  }

  private ITCommandDef.ETCommand handleDataCom(ICommandConsumer.CommandRet ret,
      ITCommandDef.ETCommand command) {
    // Answers a deferred get-stuff request once the queue is back at 3 or fewer; saveCmd stores
    // the current data command so it is resumed afterwards.
    if (isNeedStuff && ret.receivePackageCount <= MAX_STUFF_QUEUE_COUNT) {
      isNeedStuff = false;
      return ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff;
    } else {
      // A data-end result moves on to SCStreamDataEnd. Otherwise the step toggles between a data
      // command and its opret form using CommandHelp.
      return (ret != null && ret.retState == ICommandConsumer.CmdRetState.RET_RECEIVE_DATAEND)
          ? ITCommandDef.ETCommand.CMD_COMMAND_SCStreamDataEnd
          : (CommandHelp.isDataOpret(command)) ? CommandHelp.opret2Data(command)
              : CommandHelp.data2Opret(command);
    }
  }

  private ITCommandDef.ETCommand handleNetError(ITCommandDef.ETCommand ccmd,
      ICommandConsumer.CommandRet ret) {
    // A closed or unreachable socket ends the transfer at once with its own result code and is
    // never retried.
    if (ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_CLOSE) {
      setResult(ITransferDef.ETransResultCode.NET_ERROR_SOCKET_CLOSE.toIntValue());
      return ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
    } else if (ret.retState == ICommandConsumer.CmdRetState.RET_SOCKET_UNREACHABLE) {
      setResult(ITransferDef.ETransResultCode.NET_ERROR_SOCKET_UNREACHABLE.toIntValue());
      return ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
    } else {
      // The check comes before the increment. Counts 0 through 39 retry the same command, so 40
      // errors are retried and the 41st in a row sets NET_ERROR_TIMEOUT and stops.
      if (!getIsReContect()) {
        setResult(ITransferDef.ETransResultCode.NET_ERROR_TIMEOUT.toIntValue());
        ccmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
      }
      setmTimeoutNum(getmTimeoutNum() + 1);
      return ccmd;
    }
  }

  /**
   * Every case falls through to the same return, so a received error command makes the current
   * command repeat unchanged.
   */
  private ITCommandDef.ETCommand handleErrorCmd(ICommandConsumer.CommandRet ret,
      ITCommandDef.ETCommand currentCmd) {
    switch (currentCmd) {
      case CMD_COMMAND_CSGetStuff:
      case CMD_COMMAND_WAIT_SCGetStuff:
        break;
      case CMD_COMMAND_CSSyncCancel:
      case CMD_COMMAND_SCSyncCancel:
      case CMD_COMMAND_WAIT_CSSyncCancel:
      case CMD_COMMAND_WAIT_SCSyncCancel:
        break;

      case CMD_COMMAND_CSSyncInit:
      case CMD_COMMAND_SCSyncInit:
      case CMD_COMMAND_WAIT_CSSyncInit:
      case CMD_COMMAND_WAIT_SCSyncInit:
      case CMD_COMMAND_CSStreamDataEnd:
      case CMD_COMMAND_SCStreamDataEnd:
      case CMD_COMMAND_WAIT_CSStreamDataEnd:
      case CMD_COMMAND_WAIT_SCStreamDataEnd:
      case CMD_COMMAND_CSSyncEnd:
      case CMD_COMMAND_SCSyncEnd:
      case CMD_COMMAND_WAIT_CSSyncEnd:
      case CMD_COMMAND_WAIT_SCSyncEnd_SENDED:
      default:
        break;
    }
    return currentCmd;
  }

  private ITCommandDef.ETCommand handleComConvert(ICommandConsumer.CommandRet ret,
      ITCommandDef.ETCommand ccmd) {
    // Commands not listed, and the no-op cases below, leave this default, which ends the machine.
    ITCommandDef.ETCommand command = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
    switch (ccmd) {
      case CMD_PROCEDURE_START:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSSyncInit;
        break;
      case CMD_COMMAND_WAIT_CSSyncInit:
        setTaskList(SyncTypeConvert.protocolType2TransferType(mRet.syncType));
        command = ITCommandDef.ETCommand.CMD_COMMAND_SCSyncInit;
        break;
      case CMD_COMMAND_SCSyncInit:
        // getNextDataCom returns CMD_TRANSITION_NONE when no data task is left; in that case the
        // server waits for the client's sync end.
        command = getNextDataCom();
        if (command == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
          command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSSyncEnd;
        }
        break;
      case CMD_COMMAND_WAIT_CSSyncEnd:
        command = ITCommandDef.ETCommand.CMD_COMMAND_SCSyncEnd;
        break;
      case CMD_COMMAND_SCSyncEnd:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncEnd_SENDED;
        break;
      case CMD_COMMAND_CSSyncCancel:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncCancel;
        break;
      case CMD_COMMAND_SCSyncCancel:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCCancel_SENDED;
        break;
      case CMD_COMMAND_WAIT_SCSyncCancel:
        // Reached after this side sent its own cancel and the peer acknowledged it, so the
        // transfer ends as cancelled.
        setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
        command = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        break;
      case CMD_COMMAND_WAIT_SCSyncEnd_SENDED:
        setResult(ITransferDef.ETransResultCode.SUCC.toIntValue());
        command = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        break;
      case CMD_COMMAND_WAIT_SCCancel_SENDED:
        setResult(ITransferDef.ETransResultCode.CANCEL.toIntValue());
        command = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        break;
      case CMD_COMMAND_SCStreamDataEnd:
        command = getNextDataCom();
        if (command == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
          command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSSyncEnd;
        }
        break;
      case CMD_COMMAND_WAIT_SCRECONNECT:
        // Both reconnect endings resume the command saved by saveCmd before the reconnect began.
        command = getComBefordReconnect();
        break;
      case CMD_COMMAND_SCRECONNECT:
        command = getComBefordReconnect();
        break;
      case CMD_COMMAND_WAIT_CSRECONNECT:
        command = ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT;
        break;
      case CMD_COMMAND_CSRECONNECT:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT;
        break;
      case CMD_COMMAND_SCGetStuff:
        // Goes back to the command that was running when the get-stuff answer was inserted.
        command = getComBefordGetStuff();
        break;
      case CMD_COMMAND_CSGetStuff:
        command = ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCGetStuff;
        break;
      // These commands keep the default CMD_TRANSITION_NONE.
      case CMD_COMMAND_WAIT_CSGetStuff:
      case CMD_COMMAND_WAIT_SCGetStuff:
      case CMD_COMMAND_CSSyncInit:
      case CMD_COMMAND_WAIT_SCSyncInit:
        break;
      case CMD_COMMAND_RESEND_SCSyncInit:
        // After resending sync init, resumes the command that was running before the resend was
        // triggered.
        command = getComBefordResendSyncinit();
        break;
    }
    return command;
  }

  private boolean getIsReContect() {
    // True while fewer than TIMEOUT_MAX_NUM consecutive network errors have occurred, so
    // handleNetError may retry.
    return getmTimeoutNum() < TIMEOUT_MAX_NUM;
  }

  public int getmTimeoutNum() {
    return mTimeoutNum;
  }

  public void setmTimeoutNum(int mTimeoutNum) {
    this.mTimeoutNum = mTimeoutNum;
  }

  @Override
  protected void onStateChanged(ITCommandDef.ETCommand lastState,
      ITCommandDef.ETCommand newState) {
    LogUtil.i(TAG, "onCommandStateFired() lastState = " + lastState + " newState = " + newState);
    // Observer notifications mark the start of init, the first data command after init, every
    // entry into waiting for the client's sync end, and successful completion.
    if (lastState == ITCommandDef.ETCommand.CMD_PROCEDURE_START &&
        newState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSSyncInit) {
      mCustomerState.setMachineState(EMachineState.EMACHINE_STATE_INIT_BEGIN);
      notifyStateChanged();
    } else if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_SCSyncInit &&
        newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
      mCustomerState.setMachineState(EMachineState.EMACHINE_STATE_INIT_END);
      notifyStateChanged();
    } else if (newState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSSyncEnd) {
      mCustomerState.setMachineState(EMachineState.EMACHINE_STATE_END_REQUEST);
      notifyStateChanged();
    } else if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCSyncEnd_SENDED
        && newState == ITCommandDef.ETCommand.CMD_TRANSITION_NONE) {
      mCustomerState.setMachineState(EMachineState.EMACHINE_STATE_END_CONFIRM);
      notifyStateChanged();
    }

    // A data phase begins when a data command follows SCSyncInit or a previous SCStreamDataEnd,
    // and it ends when a data command gives way to SCStreamDataEnd.
    if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_SCSyncInit
        && newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
      handleDataBegin(newState);
    }
    if (lastState == ITCommandDef.ETCommand.CMD_COMMAND_SCStreamDataEnd
        && newState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
      handleDataBegin(newState);
    }
    if (lastState.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA
        && newState == ITCommandDef.ETCommand.CMD_COMMAND_SCStreamDataEnd) {
      handleDataEnd(lastState);
    }
  }


  /**
   * Set by handleCancle when a peer cancel arrives during a data command; the next handleCancle
   * call clears it and replies with SCSyncCancel.
   */
  private boolean isReceiveCancle = false;

  public boolean isReceiveCancle() {
    return isReceiveCancle;
  }

  public void setReceiveCancle(boolean receiveCancle) {
    isReceiveCancle = receiveCancle;
  }


  private ITCommandDef.ETCommand getComBefordReconnect() {
    return mCmdBeforeReconnect;
  }

  private ITCommandDef.ETCommand getComBefordGetStuff() {
    return mCmdBeforeGetStuff;
  }

  private ITCommandDef.ETCommand getComBefordResendSyncinit() {
    return mCmdBeforeResendSyncinit;
  }



  /**
   * Reconnect commands are never saved as the reconnect resume point, so a chain of reconnect
   * steps still returns to the last real command.
   */
  @Override
  protected void saveCmd(ITCommandDef.ETCommand lastCmd, ITCommandDef.ETCommand nextCmd) {
    if (lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT) {
      LogUtil.i(TAG, "saveCmd() lastCmd = " + lastCmd);
      mCmdBeforeReconnect = lastCmd;
    }

    // The get-stuff resume point is saved only on entering SCGetStuff from a command that is not
    // itself a detour. Example: data command X followed by SCGetStuff saves X, and SCGetStuff
    // later returns to X.
    if (nextCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_RESEND_SCSyncInit
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT) {
      LogUtil
          .i(TAG, "saveCmd() lastCmd = " + lastCmd + "nextCmd = " + nextCmd);
      mCmdBeforeGetStuff = lastCmd;
    }

    // The same rule as for get-stuff applies, so a resent sync init returns to the command it
    // interrupted and not to another detour.
    if (nextCmd == ITCommandDef.ETCommand.CMD_COMMAND_RESEND_SCSyncInit
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_RESEND_SCSyncInit
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
        && lastCmd != ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT) {
      LogUtil
          .i(TAG, "saveCmd() lastCmd = " + lastCmd + "nextCmd = " + nextCmd);
      mCmdBeforeResendSyncinit = lastCmd;
    }
    // mLastCmd is updated after the resume points, because the checks above compare against the
    // outgoing command.
    mLastCmd = nextCmd;
  }
}
