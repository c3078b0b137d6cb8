/*
 * Backs up every device contact into "contact2.bak" in batches of 250 ids, reporting progress to
 * the observer and one status code to the stats delegate. It loads all entity ids, then reads each
 * batch without photos, serializes it and writes it through the inherited LocalSyncOperator
 * helpers. The result is the sum of the write results, -1 when there are no ids or a read or write
 * fails, and -2 when cancelled. Each exit reports one status: 0 for failure, 1 for success, 2 for
 * cancel.
 */
package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.LinkedList;
import java.util.List;

public class ContactBackupOperator extends LocalSyncOperator {

	public ContactBackupOperator(ILocalBackupObserver backupObeserver) {
		this.backupObserver = backupObeserver;
	}

	@Override
	public int backup() {

		return backupContacts();
	}

	private int backupContacts() {
		notifyProgress(0, 0);
		startBackupProgress(1, backupObserver,
				0, 20, 500L, ++sessionId);
		List<String> rawIds = ContactUtil.getAllEntityIds();
		cancel();
		int rawIdSize = rawIds.size();
		if (rawIdSize > 0) {
			final int CONTACT_HANDLE_SIZE = 250;
			int result = 0;
			// 总共联系人数
			int ITEM_SIZE = rawIdSize;
			// 分批次读取，每批250个联系人

			int VALUE_FULL_TIMES = ITEM_SIZE / CONTACT_HANDLE_SIZE;
			int ADDITIONAL_TIME = ITEM_SIZE % CONTACT_HANDLE_SIZE;		
			
			SYSContactDao dao = (SYSContactDao) DaoFactory.getDaoByType(1,
					ContextHolder.context);
			List<String> rawIdForOne = null;
			while (VALUE_FULL_TIMES > 0) {
				// Full batches are taken from the end of the list backwards, leaving the remainder
				// at the front; with 600 ids there are 2 full batches and 100 left over, so the
				// slices are [350,600), then [100,350), then [0,100).
				rawIdForOne = rawIds.subList((VALUE_FULL_TIMES - 1)
						* CONTACT_HANDLE_SIZE + ADDITIONAL_TIME,
						VALUE_FULL_TIMES * CONTACT_HANDLE_SIZE
								+ ADDITIONAL_TIME);
				List<SyncItem> contactItems = dao.queryBatch(rawIdForOne,
						SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO);
				// An empty batch read aborts the whole backup with -1, even if earlier batches
				// were already written.
				if (contactItems == null || contactItems.size() == 0) {
					reportStatus(0);
					return -1;
				}

				// Cancellation is checked after the read and again after serializing, so a cancel
				// stops the batch before anything is written.
				if (cancelled) {
					reportStatus(2);
					return -2;
				}

				LinkedList recordList = serialize(contactItems,
						1);
				if (cancelled) {
					reportStatus(2);
					return -2;
				}
				// Progress is placed at 20 plus the sum of earlier write results, out of 20 plus
				// the id count.
				int writeResult = writeRecords(recordList,
						1,
						"contact2.bak", backupObserver, 20 + result, 20 + ITEM_SIZE);

				Logger.i("ContactBackupOperator", "result = " + writeResult);
				if (writeResult == -1)// contacts file failure
				{
					reportStatus(0);
					return -1;
				}

				if (writeResult == -2)// cancel
				{
					reportStatus(2);
					return -2;
				}

				result += writeResult;
				VALUE_FULL_TIMES--;
			}

			if (ADDITIONAL_TIME > 0) {
				// 剩余部分在列表开头，直接用subList取出
				if (ITEM_SIZE > CONTACT_HANDLE_SIZE) {
					rawIdForOne = rawIds.subList(0, ADDITIONAL_TIME);
				} else {
					rawIdForOne = rawIds;
				}
				List<SyncItem> contactItems = dao.queryBatch(rawIdForOne,
						SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO);
				if (contactItems == null || contactItems.size() == 0) {
					reportStatus(0);
					return -1;
				}

				if (cancelled) {
					reportStatus(2);
					return -2;
				}

				LinkedList recordList = serialize(contactItems,
						1);
				if (cancelled) {
					reportStatus(2);
					return -2;
				}
				int writeResult = writeRecords(recordList,
						1,
						"contact2.bak", backupObserver, 20 + result, 20 + ITEM_SIZE);

				Logger.i("ContactBackupOperator", "result = " + writeResult);

				if (writeResult == -1)// contacts file failure
				{
					reportStatus(0);
					return -1;
				}

				if (writeResult == -2)// cancel
				{
					reportStatus(2);
					return -2;
				} else {
					result += writeResult;
				}
			}
			// Success is reached only after every batch is written, and progress is then forced to
			// 100 of 100.
			reportStatus(1);
			backupObserver.onBackupProgressChange(
					1, 100, 100);
			return result;
		} else {
			reportStatus(0);
			return -1;
		}
	}

	// 发送统计数据
	private void reportStatus(int stat) {
		// Every call records the status pair and increments both counters.
		PerfStatsDelegate.recordPair(30008, stat);
		// 一个总数，一个事件总数
		PerfStatsDelegate.recordCount(30184);
		PerfStatsDelegate.recordCount(30143);
	}
	
	private void notifyProgress(int max, int current) {
		backupObserver.onBackupProgressChange(1,
				max, current);
	}
	
}
