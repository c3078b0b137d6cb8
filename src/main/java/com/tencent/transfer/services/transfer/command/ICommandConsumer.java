package com.tencent.transfer.services.transfer.command;

import java.util.List;

/**
 * Each action call returns a CommandRet with a state, an error code and progress.
 */
public interface ICommandConsumer {

    /**
     * 发送（执行）指令
     */
    public ICommandConsumer$CommandRet action(ITCommandDef$ETCommand command);

    public void fail();

    public void clear();

    public String getException();

    public List getResult();

}
