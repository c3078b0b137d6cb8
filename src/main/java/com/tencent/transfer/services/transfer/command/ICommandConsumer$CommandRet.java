package com.tencent.transfer.services.transfer.command;

public class ICommandConsumer$CommandRet {
    ITCommandDef$ETCommand execCmd;
    public ITCommandDef$ETCommand receiveCmd;
    public ICommandConsumer$CmdRetState retState;
    public int errCode;
    public int syncType;
    public int receivePackageCount;
    public ICommandConsumer$CommandRet$CommandProgress progress;

    /**
     * Resets the result for reuse. receiveCmd, syncType and receivePackageCount keep their old
     * values, and progress is replaced with a fresh object, which drops any fileName.
     */
    public void init() {
        execCmd = ITCommandDef$ETCommand.CMD_TRANSITION_NONE;
        retState = ICommandConsumer$CmdRetState.RET_SUCCESS;
        errCode = 0;
        progress = new ICommandConsumer$CommandRet$CommandProgress(this);
        progress.isDataProgress = false;
        progress.currentIndex = 0;
        progress.total = 0;
    }

}
