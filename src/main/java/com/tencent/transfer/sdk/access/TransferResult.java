package com.tencent.transfer.sdk.access;

import java.io.Serializable;
import java.util.List;

/**
 * Result of one data type at the end of a transfer: counts, traffic, time and outcome.
 */
public class TransferResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private UTransferDataType dataType = UTransferDataType.TRANSFER_NONE;
    private UTransferRes result;
    private int succNum;
    private int addNum;
    private int updateNum;
    private int repeatNum;
    private int all;
    private int flow;
    private int allFlow;
    private long time;
    private boolean transferEnd = true;
    private List localDataRecord;

    public UTransferDataType getDataType() {
        return dataType;
    }

    public void setDataType(UTransferDataType dataType) {
        this.dataType = dataType;
    }

    public UTransferRes getResult() {
        return result;
    }

    public void setResult(UTransferRes result) {
        this.result = result;
    }

    /** Items transferred. */
    public int getSuccNum() {
        return succNum;
    }

    public void setSuccNum(int succNum) {
        this.succNum = succNum;
    }

    public int getAddNum() {
        return addNum;
    }

    public void setAddNum(int addNum) {
        this.addNum = addNum;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    /** Items of the data type in all. */
    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getAllFlow() {
        return allFlow;
    }

    public void setAllFlow(int allFlow) {
        this.allFlow = allFlow;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Whether the data type was transferred at all. */
    public boolean isTransferEnd() {
        return transferEnd;
    }

    public void setTransferEnd(boolean transferEnd) {
        this.transferEnd = transferEnd;
    }

    /** Records of the received data kept locally for the later import. */
    public List getLocalDataRecord() {
        return localDataRecord;
    }

    public void setLocalDataRecord(List localDataRecord) {
        this.localDataRecord = localDataRecord;
    }
}
