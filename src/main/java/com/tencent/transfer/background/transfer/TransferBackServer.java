/*
 * Server half of the background transfer. START_TRANSFER spawns a thread named TRANSFER_DATA that
 * passes the client's args to one shared Transformers engine. STOP_TRANSFER calls the engine's
 * stop. Every non-null status the engine reports goes back to the client as
 * TRANSFER_STATUS_CHANGES. The isTransfering flag admits one transfer at a time: it is set when a
 * transfer starts and cleared only when a TRANSFER_ALL_END status arrives.
 */
package com.tencent.transfer.background.transfer;

import android.os.Message;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.apps.transfer.ITransferListener;
import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.apps.transfer.Transformers;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.common.util.DebugLogUtil;

class TransferBackServer extends BackgroundServer implements ITransferListener
{
    private static final String TAG = "TransferBackServer";

    /**
     * Set under the object lock in transferData and cleared from the engine callback; volatile
     * makes the clearing write visible to the next starting thread.
     */
    private volatile boolean isTransfering = false;
    
    private class TransferThread extends Thread
    {
        private TransferClientArgs mArgs = null;

        TransferThread(TransferClientArgs args)
        {
            this.mArgs = args;
        }

        public void run()
        {
            LogUtil.i(TAG, "thread id " + Thread.currentThread().getId());
            for (Object task : mArgs.getTask())
            {
                LogUtil.i(TAG, "task sync type is " + ((TransferTask) task).getDataType());
            }
            transferData(mArgs);
        }
    }
    private final ITransfer mITransfer;

    TransferBackServer()
    {
    	mITransfer = new Transformers();
        
        DebugLogUtil.log(TAG, "TransferBackServer hashCode = " + mITransfer.hashCode());
    }

    public void handleMessage(Message msg)
    {
        switch (msg.arg1)
        {
            case ITransferBackgroundMsgId.START_TRANSFER:
                LogUtil.i(TAG, "msg START_TRANSFER to start TransferThread");
                // Each START gets its own thread, so handleMessage returns at once; a START that
                // arrives while a transfer is running still starts a thread, which transferData
                // then turns away.
                TransferThread tranferThread = new TransferThread((TransferClientArgs) msg.obj);
                tranferThread.setName("TRANSFER_DATA");
                tranferThread.start();
                break;
                
            case ITransferBackgroundMsgId.STOP_TRANSFER:
                stop();
                break;
        }
    }

    final void transferData(TransferClientArgs args)
    {
    	synchronized (this)
    	{
    	// Until TRANSFER_ALL_END arrives, every further START is refused here, and a STOP does not
    	// clear the flag.
    	if (isTransfering)
    	{
    		LogUtil.e(TAG, "isTransfering return");
    		return;
    	}
        // Returning here leaves the flag unset, so null args do not block later transfers.
        if (mITransfer == null || args == null)
        {
            return;
        }
        isTransfering = true;
    	}
        
        mITransfer.initArgs(args.getContext(), args.getArgs());
        
        mITransfer.setEngineType(args.getType());
        mITransfer.addTransferTask(args.getTask());

        // The listener is set before the transfer starts so that every status from this run
        // reaches onTransferStateChanged.
        mITransfer.setListener(this);
        mITransfer.transferData();
    }

    private void stop()
    {
        if (mITransfer != null)
        {
            mITransfer.stop();
        }
    }
    
    @Override
	public void onTransferStateChanged(TransferStatusMsg statusMsg)
	{
		if (statusMsg != null)
		{
			if (statusMsg.getStatus() == UTransferState.TRANSFER_ALL_END)
			{
				isTransfering = false;
			}
			
			Message message = Message.obtain();
			message.arg1 = ITransferBackgroundMsgId.TRANSFER_STATUS_CHANGES;
			message.obj = statusMsg;
			sendToClient(message);
		}
	}
}
