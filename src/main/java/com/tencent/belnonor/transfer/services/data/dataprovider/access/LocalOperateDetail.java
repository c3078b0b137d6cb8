/*
 * Mutable per-type transfer tally: a data type code, counts of transferred, received, added,
 * updated and repeated items, and current and total progress. Every field starts at zero (flow and
 * totalflow by the Java default) and changes only through its setter. Each setter overwrites the
 * old value rather than adding to it, so callers keep running totals themselves.
 * IDataProvider.getLocalOperateDetail returns an instance of this type.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

/**
 * 本地详情
 * 
 */
public class LocalOperateDetail {
    /** 数据类型 */
    private int mdataType = 0;

    /** 传输总数 */
    private int transferNum = 0;

    /** 接受数量 */
    private int receiveNum = 0;

    /** 添加数量 */
    private int addSuccCount = 0;

    /** 更新数量 */
    private int mdfSuccCount = 0;

    /** 重复数量 */
    private int repeatNum = 0;
    
    /** 进展 */
    private int flow;
    
    /** 总进展 */
    private int totalflow;

    public LocalOperateDetail() {
    }

    /**
     * 设置添加数据的数量
     * @param aAddSuccCount 具体的数量
     */
    public void setAddSuccCount(int aAddSuccCount) {
        // Replaces the stored count; calling with 3 and then with 5 leaves 5, not 8.
        this.addSuccCount = aAddSuccCount;
    }

    public int getAddSuccCount() {
        return addSuccCount;
    }

    /**
     * 设置更新数据的数量
     * @param aMdfSuccCount 具体的更新的数量
     */
    public void setMdfSuccCount(int aMdfSuccCount) {
        this.mdfSuccCount = aMdfSuccCount;
    }

    public int getMdfSuccCount() {
        return mdfSuccCount;
    }

    /**
     * 设置数据的类型
     * @param amDataType 
     */
    public void setMdataType(int amDataType) {
        // Stored as a plain int, not as a DataTypeDef constant.
        this.mdataType = amDataType;
    }

    public int getMdataType() {
        return mdataType;
    }

    /**
     * 获取接受的数据的数量
     * @return receiveNum
     */
    public int getReceiveNum() {
        return receiveNum;
    }

    /**
     * 设置接受数据的数量
     * @param aReceiveNum
     */
    public void setReceiveNum(int aReceiveNum) {
        this.receiveNum = aReceiveNum;
    }

    /**
     * 获取传输数量
     * @return transferNum
     */
    public int getTransferNum() {
        return transferNum;
    }

    /**
     * No range check is made, so a negative value is stored as given.
     */
    public void setTransferNum(int aTransferNum) {
        this.transferNum = aTransferNum;
    }

    /**
     * 获取重复的数量
     * @return repeatNum
     */
    public int getRepeatNum() {
        return repeatNum;
    }

    /**
     * 设置重复
     * @param aRepeatNum
     */
    public void setRepeatNum(int aRepeatNum) {
        this.repeatNum = aRepeatNum;
    }

    /**
     * 获取具体的流量
     * @return flow
     */
    public int getFlow() {
        return flow;
    }

    /**
     * 设置具体的流量
     * @param aFlow
     */
    public void setFlow(int aFlow) {
        // Nothing keeps flow at or below totalflow, so a ratio such as 30 of 120 (25%) must guard
        // against totalflow being 0.
        this.flow = aFlow;
    }
    
    public int getTotalflow() {
        return totalflow;
    }

    public void setTotalflow(int aTotalflow) {
        this.totalflow = aTotalflow;
    }

}
