/*
 * Plain holder for the results of one local data operation. It keeps the data type, counts of
 * transferred, received, added, modified and repeated records, two flow values and a record list.
 * Each field has a getter and setter and no checks, so callers must keep the numbers consistent.
 */
package com.tencent.transfer.services.dataprovider.access;

import java.util.List;

/**
 * local operate detail info
 * 
 */
public class LocalOperateDetail {
	/**
	 * The type is stored as an int, not a DataTypeDef, so callers handle the conversion.
	 */
	private int		 mdataType		 = 0;
	
	private int		 transferNum	 = 0;
	
	private int		 receiveNum		 = 0;
	
	private int		 addSuccCount	 = 0;
	private int		 mdfSuccCount	 = 0;
	
	private int		 repeatNum		 = 0;
	
	/**
	 * Like the counters, these start at zero.
	 */
	private int		 flow;
	private int		 totalflow;
	
	/**
	 * Null until set; the setter keeps the caller's list reference without copying it, so the
	 * getter returns that same list.
	 */
	private List localDataRecord;
	
	public void setAddSuccCount(int addSuccCount) {
		this.addSuccCount = addSuccCount;
	}
	
	public int getAddSuccCount() {
		return addSuccCount;
	}
	
	public void setMdfSuccCount(int mdfSuccCount) {
		this.mdfSuccCount = mdfSuccCount;
	}
	
	public int getMdfSuccCount() {
		return mdfSuccCount;
	}
	
	public void setMdataType(int mdataType) {
		this.mdataType = mdataType;
	}
	
	public int getMdataType() {
		return mdataType;
	}
	
	public int getReceiveNum() {
		return receiveNum;
	}
	
	public void setReceiveNum(int receiveNum) {
		this.receiveNum = receiveNum;
	}
	
	public int getTransferNum() {
		return transferNum;
	}
	
	public void setTransferNum(int transferNum) {
		this.transferNum = transferNum;
	}
	
	public int getRepeatNum() {
		return repeatNum;
	}
	
	public void setRepeatNum(int repeatNum) {
		this.repeatNum = repeatNum;
	}
	
	public int getFlow() {
		return flow;
	}
	
	public void setFlow(int flow) {
		this.flow = flow;
	}
	
	public List getLocalDataRecord() {
		return localDataRecord;
	}
	
	public void setLocalDataRecord(List localDataRecord) {
		this.localDataRecord = localDataRecord;
	}
	
	public int getTotalflow() {
		return totalflow;
	}
	
	public void setTotalflow(int totalflow) {
		this.totalflow = totalflow;
	}
}
