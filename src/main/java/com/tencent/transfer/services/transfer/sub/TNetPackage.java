package com.tencent.transfer.services.transfer.sub;

/**
 * Package
 */
public class TNetPackage {

    /**
     * Sequence number
     */
    private int seqNo = 0;
    /**
     * package data
     */
    private byte[] data = null;
    /**
     * error code
     */
    private int errCode = 0;
    /**
     * Exception
     */
    private String exception;
    /**
     * package state
     */
    private EPackState packState = EPackState.EStateNone ;
    /**
     * Data package
     */
    private boolean isDataPack = false;  // 是否是数据流命令
    /**
     * Data operation
     */
    private boolean isDataOpret = false; // 是否是数据操作命令

    TNetPackage() {

    }

    public TNetPackage(int seqNo, byte[] data) {
        this.setSeqNo(seqNo);
        this.setData(data);
    }

    /**
     * @return sequence number
     */
    public int getSeqNo() {
        return seqNo;
    }

    private void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * @return data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Set data
     *
     * @param data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return error code
     */
    public int getErrorCode() {
        return errCode;
    }

    /**
     * Set error code
     *
     * @param errCode
     */
    public void setErrorCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * @return true or false
     */
    boolean isDataPack() {
        return isDataPack;
    }

    /**
     * @param isDataPack
     * @see TNetPackage#isDataPack
     */
    public void setIsDataPack(boolean isDataPack) {
        this.isDataPack = isDataPack;
    }

    /**
     * @return package state
     */
    public EPackState getPackState() {
        return packState;
    }

    /**
     * @param packState
     * @see EPackState
     * @see TNetPackage#packState
     */
    void setPackState(EPackState packState) {
        this.packState = packState;
    }

    /**
     * @return exception message
     */
    public String getException() {
        return exception;
    }

    /**
     * @param exception
     */
    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * @return true or false
     */
    boolean isDataOpret() {
        return isDataOpret;
    }

    /**
     * @param isDataOpret
     * @see TNetPackage#isDataOpret
     */
    public void setDataOpret(boolean isDataOpret) {
        this.isDataOpret = isDataOpret;
    }

    /**
     * The state of package
     */
    public enum EPackState {

        /**
         * The state is None
         */
        EStateNone,

        /**
         * NetClose
         */
        EStateNetClose,

        /**
         * Data err
         */
        EStateDataErr,

        /**
         * Data sended
         */
        EStateDataSended
    }
}
