/*
 * Server half of a background import. START_IMPORT_DATA spawns a worker thread that builds an
 * ImportLocalData, attaches a listener and runs the import over the posted list. STOP_IMPORT_DATA
 * stops the ImportLocalData stored most recently. The listener wraps each non-null status in an
 * IMPORT_STATUS_CHANGES message and sends it to the client.
 */
package com.tencent.transfer.background.improtdata;

import android.os.Message;

import com.tencent.transfer.apps.importlocaldata.IImportLocalData;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.List;
import bratetec.AppContextHolder;
import com.tencent.transfer.apps.importlocaldata.ImportLocalData;
import com.tencent.transfer.apps.importlocaldata.IImportLocalDataListener;
import com.tencent.transfer.sdk.access.TransferStatusMsg;

class ImportDataBackServer extends BackgroundServer {
	/**
	 * Written by the worker thread and read by handleMessage; it stays null until a worker has
	 * run, so a stop sent before that does nothing.
	 */
	IImportLocalData importData;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case IImportDataBackgroundMsgId.START_IMPORT_DATA:
			// Each start makes a new thread and a new ImportLocalData, so importData ends up
			// pointing at the latest import.
			new ImportDataThread(this, (List) msg.obj).start();
			break;
		case IImportDataBackgroundMsgId.STOP_IMPORT_DATA:
			if (importData != null) {
				importData.stopImport();
			}
			break;
		default:
			break;

		}
	}

	static final class ImportDataThread extends Thread {

		private List rList = null;
		final ImportDataBackServer server;

		ImportDataThread(ImportDataBackServer server, List ritems) {
			this.server = server;
			rList = ritems;
		}

		@Override
		public void run() {
			server.importData = new ImportLocalData(AppContextHolder.context);
			server.importData.setObserver(new ImportProcess(server));
			server.importData.startImport(rList);
		}
	}

	static final class ImportProcess implements IImportLocalDataListener {

		@Override
		public void onImportStateChanged(TransferStatusMsg msg) {
			// Null status updates are dropped instead of being sent to the client.
			if (msg != null) {
				Message m = Message.obtain();
				m.arg1 = IImportDataBackgroundMsgId.IMPORT_STATUS_CHANGES;
				m.obj = msg;
				server.sendToClient(m);
			}
		}
	
		final ImportDataBackServer server;
	
		ImportProcess(ImportDataBackServer server) {
			this.server = server;
		}
	}
}
