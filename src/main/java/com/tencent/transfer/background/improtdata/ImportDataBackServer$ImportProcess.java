package com.tencent.transfer.background.improtdata;

import android.os.Message;

import com.tencent.transfer.apps.importlocaldata.IImportLocalDataListener;
import com.tencent.transfer.sdk.access.TransferStatusMsg;

final class ImportDataBackServer$ImportProcess implements IImportLocalDataListener {

    @Override
    public void onImportStateChanged(TransferStatusMsg msg) {
        // Null statuses are dropped; every other one is relayed to the client as
        // IMPORT_STATUS_CHANGES.
        if (msg != null) {
            Message m = Message.obtain();
            m.arg1 = IImportDataBackgroundMsgId.IMPORT_STATUS_CHANGES;
            m.obj = msg;
            server.sendMessageToClient(m);
        }
    }
    
    final ImportDataBackServer server;
    
    ImportDataBackServer$ImportProcess(ImportDataBackServer server) {
        this.server = server;
    }
}
