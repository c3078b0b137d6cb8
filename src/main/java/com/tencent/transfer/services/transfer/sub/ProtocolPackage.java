/*
 * Holds one protocol unit: a sequence number and a byte payload, plus a status code, a last error
 * value and two flags that start as success, zero and false. Any caller can read every value, but
 * only classes in this package can change the status, the error and the flags.
 */
package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.transfer.sub.ISubModelProtocol.PROTOCOL_STATUS_CODE;

public class ProtocolPackage {
    private int seqNo;
    private byte[] data;
    private PROTOCOL_STATUS_CODE statusCode; 
    private int lastError=0; // 错误信息

    private boolean isDataPack;
    private boolean isDataOpret;

    ProtocolPackage() {
        seqNo = 0;
        data = null;
        statusCode = PROTOCOL_STATUS_CODE.STATUS_SUCC;
        lastError = 0;
        isDataPack = false;
        isDataOpret = false;
    }
    /**
     * Resets every field to its default before applying seq and datapk, so the result matches the
     * no-argument constructor except for those two values.
     */
    public ProtocolPackage(int seq, byte[] datapk) {
        seqNo = 0;
        data = null;        
        statusCode = PROTOCOL_STATUS_CODE.STATUS_SUCC;
        lastError = 0;
        isDataPack = false;
        isDataOpret = false;
        setSeqNo(seq);
        setData(datapk);
    }
    public int getSeqNo() {
        return seqNo;
    }
    public void setSeqNo(int seq) {
        seqNo = seq;
    }
    public byte[] getData() {
        return data;
    }
    /**
     * Keeps the caller's array itself, not a copy, so later writes to that array show through
     * getData().
     */
    public void setData(byte[] datapk) {
        data = datapk;
    }
    public PROTOCOL_STATUS_CODE getStatusCode() {
        return statusCode;
    }
    void setStatusCode(PROTOCOL_STATUS_CODE status) {
        statusCode = status;
    }
    public int getLastError() {
        return lastError;
    }
    void setLastError(int err) {
        lastError = err;
    }
    public boolean isDataPack() {
        return isDataPack;
    }
    void setIsDataPack(boolean flag) {
        isDataPack = flag;
    }
   public boolean isDataOpret() {
        return isDataOpret;
    }
    void setDataOpret(boolean flag) {
        isDataOpret = flag;
    }
   
}
