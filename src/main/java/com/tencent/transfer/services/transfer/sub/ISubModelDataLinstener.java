package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv;

/**
 * Progress of the data side of a transfer, as SubModelData passes on what the data providers report.
 */
public interface ISubModelDataLinstener {

    /** Reading local data: count of total, with the provider's object and progress text. */
    void readDbStatusChange(DataTypeDef dataType, int count, int total, Object param, String progress);

    /** Writing received data. */
    void writeDbStatusChange(DataTypeDef dataType, int count, int total, Object param, String progress);

    /** Receiving operation results. */
    void receiveOpretStatusChange(DataTypeDef dataType, int count, int total, Object param, String progress);

    /** Result statistics of a data type at its end (or cancel). */
    void writeOperateDetail(DataTypeDef dataType, ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes result,
            LocalOperateDetail detail);
}
