/*
 * Client-side contract for a background transfer: configure engine type, context, info and tasks,
 * register a status listener, then start with transferData or end with stop.
 */
package com.tencent.transfer.background.transfer;

import android.content.Context;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.apps.transfer.TransferInfo;
import com.tencent.transfer.apps.transfer.TransferTask;

public interface IBackgroundTransfer
{
    boolean addListener(IBackgroundTransferListener listener);

    boolean addTransferTask(TransferTask task);

    void initArgs(Context context, TransferInfo args);

    void setEngineType(ITransfer.ETransferType type);

    void stop();

    void transferData();
}
