package com.tencent.transfer.services.transfer.state;

import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.command.ICommandConsumer;
import com.tencent.transfer.services.transfer.command.ITCommand;
import com.tencent.transfer.services.transfer.command.ITCommandDef;

import java.util.List;
import java.util.Queue;

/**
 * A transfer state machine as the transfer engine drives it: it is given the data types to move,
 * hands out the next command, takes each command's result, and reports the overall result.
 */
public interface ITransferStateMachine {

    void initStates(ICommandConsumer consumer);

    Queue<ITransferDef.ETransDataType> getTaskQueue();

    void setTaskList(Queue<ITransferDef.ETransDataType> taskQueue);

    ITCommand getNextStep();

    int getResult();

    ITCommandDef.ETCommand getCurrentDataType();

    boolean writeCmdRet(ICommandConsumer.CommandRet commandRet);

    List<ITransferDef.ETransDataType> getDataTypeList();

    void setNeedStop(boolean isStop);
}
