/*
 * Client half of a background import. startImport marks an import as running and posts the item
 * list to the server under START_IMPORT_DATA, and stopImport posts STOP_IMPORT_DATA.
 * handleBackgroundMessage receives status updates from the server, clears the running flag on
 * TRANSFER_ALL_END and passes each update on to the observer.
 */
package com.tencent.transfer.background.improtdata;

import android.os.Message;

import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

import java.util.List;

public class ImportDataBackClient extends BackgroundClient implements
		IImportDataClient {
	/**
	 * Set by startImport and cleared only when a TRANSFER_ALL_END status arrives; stopImport
	 * leaves it unchanged.
	 */
	private boolean isImportIng = false;

	private static String TAG = "ImportDataBackClient";

	private ILogicObsv obsv;

	/**
	 * Package-private, so instances are created through ImportDataBackFactory.
	 */
	ImportDataBackClient() {
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Only status changes are handled; a message with any other arg1 is ignored.
		switch (msg.arg1) {
         case IImportDataBackgroundMsgId.IMPORT_STATUS_CHANGES:
			 TransferStatusMsg transferStatusMsg = (TransferStatusMsg) msg.obj;
             if (transferStatusMsg.getStatus() == UTransferState.TRANSFER_ALL_END) {
                 LogUtil.i(TAG, "TRANSFER_ALL_END");
                 isImportIng = false;
             }
             if (obsv != null) {
                 // The observer gets a new Message whose obj is the same status object; arg1 is
                 // not carried over.
                 Message message = new Message();
                 message.obj = transferStatusMsg;
                 obsv.notifyMessage(message);
             }
            break;

        }
    }

    @Override
    public void setObserver(ILogicObsv observer) {
        this.obsv = observer;
    }

    @Override
    public void startImport(List ritems) {
        LogUtil.i(TAG, "TRANSFER_ALL_BEGIN");
        isImportIng = true;
        Message m = Message.obtain();
        m.arg1 = IImportDataBackgroundMsgId.START_IMPORT_DATA;
        m.obj = ritems;
        sendMessageToServer(m);
    }

    @Override
    public void stopImport() {
        Message m = Message.obtain();
        m.arg1 = IImportDataBackgroundMsgId.STOP_IMPORT_DATA;
        sendMessageToServer(m);
    }

    @Override
    public boolean isImportIng() {
        return isImportIng;
    }
}
