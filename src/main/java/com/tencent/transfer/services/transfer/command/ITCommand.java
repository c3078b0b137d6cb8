/*
 * A command object that reports its command code and runs itself, returning a CommandRet.
 */
package com.tencent.transfer.services.transfer.command;

public interface ITCommand {

    public ITCommandDef.ETCommand getCmd();

    public ICommandConsumer.CommandRet execute();

}
