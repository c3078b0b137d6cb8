package com.tencent.transfer.services.transfer;

import com.tencent.transfer.services.transfer.state.ITStateMachineObsrv;
import com.tencent.transfer.services.transfer.state.ITStateMachineObsrv$EMachineDataResult;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Turns state machine callbacks into engine state messages sent through the engine's observer.
 */
final class TransferEngine$InnerStateMachineObsrv implements ITStateMachineObsrv {
    final TransferEngine engine;

    TransferEngine$InnerStateMachineObsrv(TransferEngine transferEngine) {
        this.engine = transferEngine;
    }

    @Override
    public void onInitBegin() {
        Logger.i("TransferEngine", "onInitBegin()");
        // Events that cover the whole session are reported with DATATYPE_NONE.
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_INIT,
                ITransferDef$ETransDataType.DATATYPE_NONE);
    }

    @Override
    public void onInitEnd() {
        Logger.i("TransferEngine", "onInitEnd()");
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_INIT_END,
                ITransferDef$ETransDataType.DATATYPE_NONE);
    }

    @Override
    public void onDataBegin(ITransferDef$ETransDataType dataType) {
        Logger.i("TransferEngine", "onDataBegin() dataType = " + dataType);
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_DATA_BEGIN,
                dataType);
    }

    @Override
    public void onDataEnd(ITransferDef$ETransDataType dataType, ITStateMachineObsrv$EMachineDataResult result,
            final int processCount, final int totalCount) {
        Logger.i("TransferEngine", "onDataEnd() dataType = " + dataType);
        // Only the end state and the data type are reported here; result and counts are not passed
        // on.
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_DATA_END,
                dataType);
    }

    @Override
    public void onDataHandling(ITransferDef$ETransDataType dataType, final int processCount,
            final int totalCount, final String message) {
        Logger.i("TransferEngine", "onDataHandling() dataType = " + dataType + " curentIndex = "
                + processCount + " size = " + totalCount);
        // The only callback that passes item counts and a message on to the observer.
        this.engine.notifyProgressChanged(
                ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_DATA_TRANSFERING, dataType,
                processCount, totalCount, message);
    }

    @Override
    public void onEndRequest() {
        Logger.i("TransferEngine", "onEndRequest()");
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_SYNCEND,
                ITransferDef$ETransDataType.DATATYPE_NONE);

    }

    @Override
    public void onEndConfirm() {
        Logger.i("TransferEngine", "onEndConfirm");
        engine.notifyStateChanged(ITransferEngineObsrv$TransEngineStateMsg$ETransEngineState.ETSTATE_SYNCEND_CONFIRM,
                ITransferDef$ETransDataType.DATATYPE_NONE);
    }
}
