// Stands in for com.tencent.tccsync.RemoteSyncObserver of the native sync core (no registry serves
// it): the callbacks through which the core reports counts and progress of a sync.
package com.tencent.tccsync;

public abstract class RemoteSyncObserver {

    public abstract void handleESyncShDbClientAdd(int type, int count);

    public abstract void handleESyncShDbClientMdf(int type, int count);

    public abstract void handleESyncShDbClientDel(int type, int count);

    public abstract void handleESyncShDbServerAdd(int type, int count);

    public abstract void handleESyncShDbServerMdf(int type, int count);

    public abstract void handleESyncShDbServerDel(int type, int count);

    public abstract void handleESyncShDbBeginScan(int type, int total);

    public abstract void handleESyncShDbScanOkNotify(int type, int index);

    public abstract void handleESyncShDbServerNumOfChange(int type, int total);

    public abstract void handleESyncShDbServerActionNotify(int type, int index);

    public abstract void handleESyncShMapServerRefresh(int type, int index);

    public abstract void handleESyncProgressNotify(int type, int index);
}
