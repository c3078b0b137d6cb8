package com.tencent.transfer.background.improtdata;

import android.os.Message;

import com.tencent.transfer.apps.importlocaldata.IImportLocalData;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.List;

class ImportDataBackServer extends BackgroundServer {
	IImportLocalData importData;

	@Override
	public void handleForegroundMessage(Message msg) {
		switch (msg.arg1) {
		case IImportDataBackgroundMsgId.START_IMPORT_DATA:
			// Each start request gets its own thread, and the import object is created on that
			// thread.
			new ImportDataBackServer$ImportDataThread(this, (List) msg.obj).start();
			break;
		case IImportDataBackgroundMsgId.STOP_IMPORT_DATA:
			// importData is null until a start thread has run, so an earlier stop does nothing.
			if (importData != null) {
				importData.stopImport();
			}
			break;
		default:
			break;

		}
	}
}
