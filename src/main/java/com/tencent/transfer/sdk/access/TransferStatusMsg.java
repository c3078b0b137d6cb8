package com.tencent.transfer.sdk.access;

import com.tencent.transfer.services.transfer.object.TransferMemory;

import java.io.Serializable;
import java.util.List;

/**
 * Status of a transfer as the logic reports it to the UI (in Message.obj): the phase, the data type
 * it is about and its progress; at the end of the whole transfer also the final result, the result
 * code and the per-type results.
 */
public class TransferStatusMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private UTransferState status;
    private UTransferDataType dataType = UTransferDataType.TRANSFER_NONE;
    private int progress;
    private int current;
    private int total;
    private int add;
    private int update;
    private int repeat;
    private String fileName;
    private int resultCode;
    private String exception;
    private UTransferRes finalResult;
    private int cancelDataType;
    private String syncKey;
    private TransferMemory tMemory;
    private List<TransferResult> result;

    public UTransferState getStatus() {
        return status;
    }

    public void setStatus(UTransferState status) {
        this.status = status;
    }

    public UTransferDataType getDataType() {
        return dataType;
    }

    public void setDataType(UTransferDataType dataType) {
        this.dataType = dataType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Index of the item being transferred within its data type. */
    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /** Number of items of the data type. */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** Items added by an import of the data type. */
    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    /** Items an import of the data type updated. */
    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /** Items an import of the data type found already there. */
    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /** Outcome of the whole transfer, set with TRANSFER_ALL_END. */
    public UTransferRes getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(UTransferRes finalResult) {
        this.finalResult = finalResult;
    }

    public int getCancelDataType() {
        return cancelDataType;
    }

    public void setCancelDataType(int cancelDataType) {
        this.cancelDataType = cancelDataType;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public TransferMemory gettMemory() {
        return tMemory;
    }

    public void settMemory(TransferMemory tMemory) {
        this.tMemory = tMemory;
    }

    /** Results per data type, set with TRANSFER_ALL_END; null before. */
    public List<TransferResult> getResult() {
        return result;
    }

    public void setResult(List<TransferResult> result) {
        this.result = result;
    }
}
