/*
 * Pairs a data type with its DataTransferArgs as one unit of work for ITransfer.addTransferTask.
 * Both values are set by the constructor, and the class exposes no setters.
 */
package com.tencent.transfer.apps.transfer;

import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.transfer.ITransferDef;

public class TransferTask {
	private ITransferDef.ETransDataType mDataType = ITransferDef.ETransDataType.DATATYPE_NONE;
	private DataTransferArgs mDataAgrs;

	public TransferTask(ITransferDef.ETransDataType dataType,
			DataTransferArgs args) {
		mDataType = dataType;
		mDataAgrs = args;
	}

	public ITransferDef.ETransDataType getDataType() {
		return mDataType;
	}

	public DataTransferArgs getDataArgs() {
		return mDataAgrs;
	}

}
