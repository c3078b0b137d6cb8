package com.tencent.transfer.services.transfer.state;

import com.tencent.transfer.services.transfer.ITransferDef;

/**
 * Observer of a transfer state machine: told when the session's init and end phases are reached,
 * when each data type begins and ends, and of the progress inside a data type.
 */
public interface ITStateMachineObsrv {

    /**
     * Result of one data type, reported with onDataEnd (null when the caller has no result).
     * Only success is set anywhere in the state machines.
     */
    enum EMachineDataResult {
        EDATA_SUCC
    }

    void onInitBegin();

    void onInitEnd();

    void onDataBegin(ITransferDef.ETransDataType dataType);

    void onDataEnd(ITransferDef.ETransDataType dataType, EMachineDataResult result, int processCount,
            int totalCount);

    void onDataHandling(ITransferDef.ETransDataType dataType, int processCount, int totalCount,
            String message);

    void onEndRequest();

    void onEndConfirm();
}
