/*
 * Backs up all contacts, without photos, to "contact2.bak" in slices of 250 entity ids, so each
 * query, vCard build and write handles a bounded amount. Full slices are taken from the end of the
 * id list toward its front, and the leftover ids at its start come last. Every write reports
 * progress from the running item count plus 20, out of total plus 20. An empty query or a failed
 * write returns -1 and cancellation returns -2. Success returns the sum of all write results and
 * forces progress to 100.
 */
package app.backup2;

import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.vcard.ContactHelper;
import dao.DaoFactory;

import java.util.LinkedList;
import java.util.List;

public class ContactBackupOperator extends LocalSyncBaseOperator {
	public ContactBackupOperator(ILocalBackupObserver backupObserver) {
		this.backupObserver = backupObserver;
	}

	@Override
	public int execute() {
		return backupContacts();
	}

	private int backupContacts() {
		reportProgress(0, 0);
		generation++;
		startBackupProgress(1,
				backupObserver, 0, 20, 500, generation);
		List<Integer> ids = ContactHelper.getAllEntityIds();
		cancelTask();
		int total = ids.size();

		// No ids means failure, reported as outcome 0.
		if (total <= 0) {
			reportResult(0);
			return -1;
		}

		// Example: total 620 gives batches 2 and last 120, so the loop writes subList(370, 620),
		// then subList(120, 370), and the remainder block writes subList(0, 120).
		int batches = total / 250;
		int last = total % 250;
		int result = 0;

		ContactDao dao = DaoFactory
				.createDao(1);

		int write_total = 0;

		// Full batches are taken from the end of the list, the remainder from its start
		for (; batches > 0; batches--) {
			List<Integer> filterIds = ids.subList((batches - 1)
					* 250 + last, batches
					* 250 + last);

			// queryBatch is reached through a cast to SYSContactDao.
			List<BackupItem> obl = ((SYSContactDao) dao).queryBatch(filterIds,
					BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO);
			if (obl == null || obl.size() == 0) {
				reportResult(0);
				return -1;
			}

			if (cancelled) {
				reportResult(2);
				return -2;
			}

			LinkedList<byte[]> table = composeVcardList(obl,
					1);
			if (cancelled) {
				reportResult(2);
				return -2;
			}

			// Offsetting by write_total keeps the progress rising across slices instead of
			// restarting at 20 for each one.
			result = backupToFileWithProgress(table,
					1, "contact2.bak",
					backupObserver, write_total + 20, total
							+ 20);

			FileLog.logInfo("ContactBackupOperator", "result = " + result);

			if (result == -1) {
				reportResult(0);
				return -1;
			}

			if (result == -2) {
				reportResult(2);
				return -2;
			}

			// The running total offsets later progress and becomes the return value.
			write_total += result;
		}

		if (last > 0) {
			List<Integer> filterIds = null;
			// With 250 or fewer contacts there are no full slices and last equals total, so the
			// whole list is used. An exact multiple of 250 leaves last at 0 and skips this block.
			if (total > 250) {
				filterIds = ids.subList(0, last);
			} else {
				filterIds = ids;
			}

			List<BackupItem> obl = ((SYSContactDao) dao).queryBatch(filterIds,
					BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO);
			if (obl == null || obl.size() == 0) {
				reportResult(0);
				return -1;
			}

			if (cancelled) {
				reportResult(2);
				return -2;
			}
			LinkedList<byte[]> table = composeVcardList(obl,
					1);
			if (cancelled) {
				reportResult(2);
				return -2;
			}

			result = backupToFileWithProgress(table,
					1, "contact2.bak",
					backupObserver, write_total + 20, total
							+ 20);

			FileLog.logInfo("ContactBackupOperator", "result = " + result);

			if (result == -1) {
				reportResult(0);
				return -1;
			}

			if (result == -2) {
				reportResult(2);
				return -2;
			}

			write_total += result;
		}
		reportResult(1);
		// Progress is forced to 100 of 100 so the observer ends at completion whatever the last
		// offset was.
		backupObserver.onBackupProgressChange(
				1, 100, 100);
		return write_total;
	}

	/**
	 * Outcome codes are 0 for failure, 1 for success and 2 for cancelled.
	 */
	private void reportResult(int result) {
		SoftUseUploadController.reportPair(30008, result);
		SoftUseUploadController.reportCount(30184, false);
		SoftUseUploadController.reportCount(30143, false);
	}

	private void reportProgress(int current, int max) {
		backupObserver.onBackupProgressChange(
				1, current, max);
	}
}
