package com.tencent.transfer.services.dataprovider.access;

/**
 * Status of a data provider's read or write: whether there is more data, the data ended or an error
 * happened, with the error code of the failure.
 */
public class ResultStatus {

    private IDataProvider.DataStatus status = IDataProvider.DataStatus.DATA_STATUS_SUCC;
    private int code = IDataProvider.OperationResult.SUCC.toInt();

    public IDataProvider.DataStatus getStatus() {
        return status;
    }

    public void setStatus(IDataProvider.DataStatus status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
