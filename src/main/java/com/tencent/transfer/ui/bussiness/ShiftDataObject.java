/*
 * Serializable value object describing one transferable data category: its UTransferDataType, its
 * DataNumObject count, a pair of check and uncheck resource ids, and an int dataName. dataName has
 * no setter and is fixed at construction. The transfer list is never set by the constructor, so it
 * stays null until setTransferList is called.
 */
package com.tencent.transfer.ui.bussiness;

import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.sdk.access.UTransferDataType;

import java.io.Serializable;
import java.util.List;

public class ShiftDataObject implements Serializable {

	/**
	 * A fixed UID keeps earlier serialized forms readable. Changing it makes them fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6136407454163073586L;
	
	private UTransferDataType dataType;
	private DataNumObject dataCount = null;
	private int checkResId;
	private int uncheckResId;
	private int dataName;
	/**
	 * A raw list that stays null until setTransferList is called.
	 */
	private List transferList;

	public ShiftDataObject(int dataName, UTransferDataType dataType, DataNumObject dataCount,
			int checkResId, int uncheckResId) {
		this.dataName = dataName;	
		this.dataType = dataType;
		this.dataCount = dataCount;
		this.checkResId = checkResId;
		this.uncheckResId = uncheckResId;
	}

	public UTransferDataType getDataType() {
		return dataType;
	}

	public void setDataType(UTransferDataType dataType) {
		this.dataType = dataType;
	}

	public DataNumObject getDataCount() {
		return dataCount;
	}

	public void setDataCount(DataNumObject dataCount) {
		this.dataCount = dataCount;
	}

	public int getCheckResId() {
		return checkResId;
	}

	public void setCheckResId(int checkResId) {
		this.checkResId = checkResId;
	}

	public int getUncheckResId() {
		return uncheckResId;
	}

	public void setUncheckResId(int uncheckResId) {
		this.uncheckResId = uncheckResId;
	}

	public int getDataName() {
		return dataName;
	}

	public List getTransferList() {
		return transferList;
	}

	public void setTransferList(List transferList) {
		this.transferList = transferList;
	}

}
