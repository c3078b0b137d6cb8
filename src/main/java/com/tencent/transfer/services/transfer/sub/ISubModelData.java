package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.transfer.command.ITCommandDef;

/**
 * Data side of a transfer command: reads a batch from, or writes received data to, the data provider
 * of the command's data type.
 */
interface ISubModelData {

    /**
     * Reads the next batch (or the operation results) for the command.
     */
    SendData getData(ITCommandDef.ETCommand command);

    /**
     * Writes received data (or operation results) for the command.
     */
    ResultStatus writeBack(Object data, ITCommandDef.ETCommand command);

    /**
     * Listener of the read, write and operation-result progress.
     */
    void setDataStatusLinstener(ISubModelDataLinstener listener);

    /**
     * Drops the current data provider.
     */
    void clear();

    /**
     * The data of the current type is done.
     */
    void dataEnd();

    /**
     * The transfer of the current type is cancelled.
     */
    void dataCancel();
}
