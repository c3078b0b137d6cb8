package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.transfer.command.ITCommandDef;

/**
 * Protocol side of a transfer command: builds the package a command sends and reads back the
 * package received for it.
 */
public interface ISubModelProtocol {

    /**
     * Outcome of building or reading a package.
     */
    enum PROTOCOL_STATUS_CODE {
        /** Built or read. */
        STATUS_SUCC,
        /** The package could not be built or read. */
        STATUS_ERROR,
        /** The data provider gave no data. */
        STATUS_DATA_ERROR,
        /** The last data of the type. */
        STATUS_DATA_END,
        /** Another command than the one waited for arrived. */
        STATUS_ERROR_CMD
    }

    ProtocolPackage getPackage(ITCommandDef.ETCommand command);

    ProtocolCommand writeBack(ITCommandDef.ETCommand command, ProtocolPackage pack);

    void setLinstener(ISubModelDataLinstener linstener);

    void clear();

    /**
     * While set, received data is no longer written.
     */
    void setNeedStop(boolean isNeedStop);

    /**
     * The transfer failed: the data of the current type is given up.
     */
    void fail();
}
