package com.tencent.transfer.services.transfer.command;

public class ICommandConsumer$CommandRet$CommandProgress {
    public boolean isDataProgress;

    public int currentIndex;

    public int total;

    public String fileName;

    final ICommandConsumer$CommandRet owner;

    /**
     * Progress starts as non-data. currentIndex and total are 0, and fileName is null, until they
     * are set.
     */
    public ICommandConsumer$CommandRet$CommandProgress(ICommandConsumer$CommandRet owner) {
        super();
        this.owner = owner;
        isDataProgress = false;
    }
}
