/*
 * Backs up every call log entry to "calllog2.bak" in one pass, sending progress to the observer
 * and a final outcome code to SoftUseUploadController. execute queries the entries, turns them
 * into byte records and writes them. The inherited cancelled flag is checked between these steps,
 * and each stop point maps to a return value.
 */
package app.backup2;

import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import app.calllog.CallLogHelper;

import java.util.LinkedList;

public class CallLogBackupOperator extends LocalSyncBaseOperator {
	private BackupItem[] callLogs = null;

	public CallLogBackupOperator(ILocalBackupObserver backupObserver) {
		this.backupObserver = backupObserver;
	}

	@Override
	public int execute() {
		reportProgress(0, 0);
		// The bumped generation is handed to the progress ticker started on the next line.
		generation++;
		startBackupProgress(16,
				backupObserver, 0, 20, 500, generation);
		callLogs = CallLogHelper.queryCallLogs(0, Integer.MAX_VALUE);
		cancelTask();

		// A null or empty query counts as a failure: outcome 0 is reported and -1 returned.
		if (callLogs == null || callLogs.length == 0) {
			reportResult(0);
			return -1;
		}

		if (cancelled) {
			reportResult(2);
			return -2;
		}

		int result = 0;
		LinkedList<byte[]> table = composeVcards(callLogs,
				16);

		if (cancelled) {
			reportResult(2);
			return -2;
		}

		// -1 from the write means failure and -2 means cancellation; any other value is passed
		// back to the caller after outcome 1 is reported.
		if ((result = backupToFile(table,
				16, "calllog2.bak",
				backupObserver, 20)) == -1) {
			reportResult(0);
			return -1;
		}

		if (result == -2) {
			reportResult(2);
			return -2;
		}

		reportResult(1);
		return result;
	}

	private void reportProgress(int current, int max) {
		backupObserver.onBackupProgressChange(
				16, current, max);
	}

	/**
	 * Outcome codes as used by execute: 0 failure, 1 success, 2 cancelled.
	 */
	private void reportResult(int result) {
		SoftUseUploadController.reportPair(30009, result);
		SoftUseUploadController.reportCount(30184, false);
		SoftUseUploadController.reportCount(30143, false);
	}
}
