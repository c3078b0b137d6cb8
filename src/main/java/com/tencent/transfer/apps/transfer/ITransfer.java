/*
 * Contract for a data transfer engine: it is configured with a context, device info, a listener
 * and a client or server role, given task lists, then started and stopped.
 */
package com.tencent.transfer.apps.transfer;

import android.content.Context;

import java.util.List;

public interface ITransfer {
	void initArgs(Context context, TransferInfo info);

	void setListener(ITransferListener listener);

	boolean addTransferTask(List<TransferTask> taskList);

	void transferData();

	void stop();

	void setEngineType(ETransferType type);

	public enum ETransferType{
		ETransferTypeClinet,ETransferTypeServer;
	}
}
