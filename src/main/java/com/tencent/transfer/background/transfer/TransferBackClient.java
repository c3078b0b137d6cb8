/*
 * Client half of the background transfer. It gathers engine type, context, transfer info and tasks
 * into one TransferClientArgs and sends it to the server as a START_TRANSFER message, and it sends
 * STOP_TRANSFER to end the transfer. Status messages coming back are handed to the single
 * registered listener. Call initArgs before addTransferTask, because initArgs empties the task
 * list.
 */
package com.tencent.transfer.background.transfer;

import android.content.Context;
import android.os.Message;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.apps.transfer.TransferInfo;
import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

class TransferBackClient extends BackgroundClient implements IBackgroundTransfer
{
    private TransferClientArgs mClientArgs;
    private IBackgroundTransferListener mLinstener;
    
    TransferBackClient()
    {
        mClientArgs = new TransferClientArgs();
    }

    public void setEngineType(ITransfer.ETransferType type)
    {
        mClientArgs.setType(type);
    }

    public void initArgs(Context context, TransferInfo args)
    {
        // Clearing first drops tasks left from an earlier transfer, and also any task added before
        // this call.
        mClientArgs.getTask().clear();
        mClientArgs.setContext(context);
        mClientArgs.setArgs(args);
    }

    public boolean addTransferTask(TransferTask task)
    {
        mClientArgs.addTask(task);
        return true;
    }

    public boolean addListener(IBackgroundTransferListener listener)
    {
        // Only one listener is kept, so each call replaces the previous one.
        mLinstener = listener;
        return false;
    }

    protected void handleBackgroundMessage(Message msg)
    {
        // Only status changes are handled, and any other code in arg1 is ignored.
        switch (msg.arg1)
        {
            case ITransferBackgroundMsgId.TRANSFER_STATUS_CHANGES:
                if (mLinstener != null)
                {
                	TransferStatusMsg statueMsg = (TransferStatusMsg) msg.obj;
                    mLinstener.onTransferStatusChange(statueMsg);
                }
                break;
        }
    }

    public void transferData()
    {
        Message msg = Message.obtain();
        msg.arg1 = ITransferBackgroundMsgId.START_TRANSFER;
        // The server casts obj back to TransferClientArgs, so the whole set of arguments travels
        // in this one field.
        msg.obj = mClientArgs;
        sendMessageToServer(msg);
    }

    public void stop()
    {
        Message msg = Message.obtain();
        msg.arg1 = ITransferBackgroundMsgId.STOP_TRANSFER;
        sendMessageToServer(msg);
    }
}
