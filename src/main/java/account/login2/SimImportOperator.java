/*
 * Imports SIM contacts into the device contact store and skips any that match a contact already
 * there. importFromSim takes the converted SIM entries and queries all stored contacts. It indexes
 * them in a map keyed by display name, or by first phone number when the name is blank, and queues
 * each SIM entry with no matching contact under its key in toBeInserted. The queue is then written
 * through a ContactDao in batches of 50. A VirtualProcessThread produces simulated progress that
 * comes back through notifyVirtualProcessMessage, while real milestones are pushed into it as
 * phases finish. userCancel only sets a flag, which is checked between phases and between batches.
 */
package account.login2;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import app.report2.SoftUseUploadController;
import app.sim.SimContact;
import app.sim.SimContactReader;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportProcessor;
import com.tencent.belnonor.sdk.sync.datasync.dhw.VirtualProcessListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.VirtualProcessThread;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimImportOperator implements ISimImportProcessor, VirtualProcessListener {
	/**
	 * Holds the list most recently returned by getSimItem.
	 */
	private List<SimContact> simItems = null;
	/**
	 * The list given to importFromSim; its size is the total sent to the observer and the upper
	 * bound for progress in updateProgress.
	 */
	private List<BackupItem> simList;
	private final List<BackupItem> toBeInserted = new ArrayList<BackupItem>();
	private final List<BackupItem> toBeUpdated = new ArrayList<BackupItem>();
	private ISimImportObserver observer = null;
	/**
	 * Overwritten by arg1 of the progress messages and increased per batch by updateProgress, so
	 * it mixes both sources.
	 */
	private int progress = 0;
	private int processedCount = 0;
	/**
	 * Set by userCancel and reset at the start of each importFromSim run.
	 */
	private boolean cancelled = false;
	private List<BackupItem> dbContacts;// 原始联系人数据。
	private Map<String, Object> contactMap = null;// 原始联系人数据的哈希表，映射方式为联系人名字为key，联系人对象为value。
	VirtualProcessThread progressTask = null; // 替代应用层的进度
	/**
	 * These state codes map to the last argument passed to observer.simImportChange: begin 0,
	 * update 1, completed 2, fail 3, cancel 4.
	 */
	private static final int _UPDATE = 0x1;
	private static final int _COMPLETED = 0x2;
	private static final int _BEGIN = 0x0;
	private static final int _FAIL = 0x3;
	private static final int _CANCEL = 0x4;

	public SimImportOperator(ISimImportObserver observer) {
		this.observer = observer;
	}

	@Override
	public List<SimContact> getSimItem() {
		simItems = SimContactReader.getSimContacts();// 全部联系人被放进simItems中
		return simItems; // 此方法获取sim卡中的联系人信息，以某种数据结构集合的形式返回
	}

	@Override
	public List<BackupItem> SimItemToEntity(List<SimContact> srcSimContact) {
		// 对simContact的数据进行简单封装，封装成统一的联系人数据类型
		return SimContactReader.toVCards(srcSimContact);
	}

	@Override
	public void notifyVirtualProcessMessage(PMessage msg) {
		// After a cancel, late simulated progress messages are dropped so no update reaches the
		// observer after the cancel notification.
		if (cancelled) {
			return;
		}

		switch (msg.msgId) {
		// Only message id 1 is handled, and its arg1 carries the progress value; other ids are
		// ignored.
		case 1: {
			progress = msg.arg1;
			notifyState(_UPDATE);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void importFromSim(List<BackupItem> fromSimList) {
		// Empty input returns before any observer notification or progress thread start.
		if (null == fromSimList || fromSimList.size() == 0) {
			FileLog.logInfo("SimImportOperator", "null == simList || simList.size() == 0");
			return;
		}
		simList = fromSimList;
		int ret = -1;
		// Clearing the flag keeps a cancel from an earlier run from aborting this one.
		cancelled = false;
		notifyState(_BEGIN);
		// 启动进度请求
		startProgressTask();
		try {
			toBeInserted.clear();
			dbContacts = ContactHelper.queryAllContacts();//查询数据库中所有的联系人以便进行比较
			// Real progress milestones: 10 after the query, 20 after the lists are built, 20 to 60
			// during inserts, and 60 upward during updates.
			progressTask.setRealValue(10);
			generateInsertAndUpdateList2();
			// Cancel is checked after deduplication and before any write to the contact store.
			if (cancelled == true) {
				notifyState(_CANCEL);
				return;
			}
			progressTask.setRealValue(20);
			ret = executeInsertAndUpdate();
		} catch (Throwable e) {
			FileLog.logError("SimImportOperator", e.getMessage());
			notifyState(_FAIL);
			return;
		}
		// A nonzero result only comes from a cancel path that has already sent _CANCEL, so
		// completion must not be reported as well.
		if (ret != 0) {
			return;
		}
		notifyState(_COMPLETED);
	}

	@Override
	public void userCancel() {
		cancelled = true;
	}

	private int generateInsertAndUpdateList2() {
		FileLog.logInfo("SimImportOperator", "generateInsertAndUpdateList()");

		if (null == simList || simList.size() == 0) {
			return 0;
		}

		// The map is rebuilt from dbContacts on every run, so it reflects the contacts just
		// queried.
		this.buildContactMap();

		for (BackupItem item : simList) {
			processSimEntity(item);
		}

		return 0;
	}

	/**
	 * Queues a SIM entry unless a stored contact with the same key passes
	 * ContactHelper.isSameContact. Entries with neither a name nor a phone are dropped. Each
	 * queued entry is also added to the map, so a later identical SIM entry is compared against it
	 * and can be skipped as a duplicate.
	 */
	private void processSimEntity(BackupItem entityFromSim) {
		if (null == entityFromSim) {
			return;
		}
		String name = ContactHelper.getDisplayName(entityFromSim);
		if (StringUtil.isBlankOrNull(name)) {
			name = ContactHelper.getFirstPhone(entityFromSim);
		}
		if (StringUtil.isBlankOrNull(name)) {
			return;
		}
		FileLog.logInfo("SimImportOperator", "name from sim:" + name);
		List<BackupItem> lstEntity = null;

		Object obj = null;
		if (null == contactMap) {
			contactMap = new HashMap<String, Object>();
		}
		obj = contactMap.get(name);
		if (null == obj) {
			toBeInserted.add(entityFromSim);
			this.addContactToMap(entityFromSim);
			FileLog.logInfo("SimImportOperator", "toBeInserted.add(entityFromSim) 1");
			return;
		}
		// A map value is either a single item or, once a key is shared, a list of items.
		if (obj instanceof BackupItem) {
			lstEntity = new ArrayList<BackupItem>();
			lstEntity.add((BackupItem) obj);
		} else if (obj instanceof List<?>) {
			lstEntity = (List<BackupItem>) obj;
		}
		int nLen = (null == lstEntity) ? 0 : lstEntity.size();
		for (int index = 0; index < nLen; index++) {
			if (ContactHelper.isSameContact(entityFromSim, lstEntity.get(index))) {
				FileLog.logInfo("SimImportOperator", "SameContact");
				return;
			}
		}
		toBeInserted.add(entityFromSim);
		this.addContactToMap(entityFromSim);
		FileLog.logInfo("SimImportOperator", "toBeInserted.add(entityFromSim) 2");
	}

	/**
	 * The first contact for a key is stored directly. A second one turns the value into a
	 * two-element list, and any further ones are appended to that list.
	 */
	private void addContactToMap(BackupItem entity) {
		String name = ContactHelper.getDisplayName(entity);
		if (StringUtil.isBlankOrNull(name)) {
			name = ContactHelper.getFirstPhone(entity);
		}
		if (StringUtil.isBlankOrNull(name)) {
			return;
		}
		FileLog.logInfo("SimImportOperator", "addContact2Map(),name of entity:" + name);
		Object obj = contactMap.get(name);
		if (null == obj) {
			contactMap.put(name, entity);
		} else {
			if (obj instanceof BackupItem) {
				List<BackupItem> lst = new ArrayList<BackupItem>();
				lst.add((BackupItem) obj);
				lst.add(entity);

				contactMap.remove(name);
				contactMap.put(name, lst);
			} else {
				// Only items and lists are ever stored, so a value that is not an item is a list.
				List<BackupItem> lst = (List<BackupItem>) obj;
				lst.add(entity);
				contactMap.remove(name);
				contactMap.put(name, lst);
			}
		}
	}

	private void buildContactMap() {
		contactMap = new HashMap<String, Object>();
		if ((null == dbContacts) || (0 == dbContacts.size())) {
			return;
		}
		final int length = dbContacts.size();
		BackupItem entity = null;
		for (int idx = 0; idx < length; idx++) {// 把全部原始联系人放进哈希表
			entity = dbContacts.get(idx);
			addContactToMap(entity);
		}
	}

	/**
	 * Runs inserts, then checks for cancel, then runs updates. Returns -1 after a cancel and 0
	 * otherwise.
	 */
	private int executeInsertAndUpdate() {
		FileLog.logInfo("SimImportOperator", "executeInsertAndUpdate");
		int ret = 0;
		int count = 0;

		if (null != toBeInserted) {
			count += toBeInserted.size();
		}

		if (null != toBeUpdated) {
			count += toBeUpdated.size();
		}

		if (null != toBeInserted && toBeInserted.size() > 0) {
			FileLog.logInfo("SimImportOperator", "toBeInserted size:" + toBeInserted.size());
			ret = executeInsert(count);
			if (progressTask != null) {
				progressTask.setRealValue(60);
			}
		}
		if (ret != 0) {
			return -1;
		}
		if (cancelled) {
			notifyState(_CANCEL);
			return -1;
		}
		if (toBeUpdated == null || toBeUpdated.size() == 0) {
			// do Nothing
		} else {
			FileLog.logInfo("SimImportOperator", "toBeUpdated size:" + toBeUpdated.size());
			ret = executeUpdate(count);
			if (progressTask != null) {
				progressTask.setRealValue(99);
			}
		}
		if (ret != 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Writes toBeUpdated in batches of 50, using ceiling division for the batch count. For
	 * example, 120 items give 3 batches of 50, 50 and 20, and the real progress steps are
	 * 60+40/3=73, 86 and 100.
	 */
	private int executeUpdate(int count) {
		long start = System.currentTimeMillis();
		ContactDao contactDao = DaoFactory.createDao(1);
		ArrayList<BackupItem> srcList = null;
		final int length = toBeUpdated.size();
		if (length == 0) {
			return 0;
		}
		int numOfEachTime = 50;
		int numOfTimes = (length / numOfEachTime) + ((length % numOfEachTime == 0) ? 0 : 1);

		int [] result = null;
		int baseNum = 60;
		for (int idx = 1; idx <= numOfTimes; idx++) {
			if (cancelled) {
				notifyState(_CANCEL);
				return -1;
			}
			int length_tmp = 0;
			// The last batch takes the remainder, or a full 50 when the length is an exact
			// multiple.
			if (idx != numOfTimes) {
				length_tmp = numOfEachTime;
			} else if (length % numOfEachTime != 0) {
				length_tmp = length % numOfEachTime;
			} else {
				length_tmp = numOfEachTime;
			}
			srcList = subList(toBeUpdated, numOfEachTime * (idx - 1), numOfEachTime
					* (idx - 1) + length_tmp);
			// subList returns null for an out-of-range slice, and that batch is skipped.
			if (srcList == null) {
				continue;
			}
			// 真实更新
			result = new int[srcList.size()];
			// result has one slot per item in the batch.
			contactDao.update(srcList, result);

			processedCount += srcList.size();
			updateProgress();
			progressTask.setRealValue(baseNum + (idx * (100 - baseNum)) / numOfTimes);
		}
		FileLog.logInfo("SimImportOperator", "executeUpdate time:" + (System.currentTimeMillis() - start));
		return 0;
	}

	/**
	 * Batches the same way as executeUpdate, but real progress runs from 20 to 60. For example, 2
	 * batches set 40 and then 60. contactIds is recreated for each batch.
	 */
	private int executeInsert(int count) {
		long start = System.currentTimeMillis();
		int[] result = null;
		ArrayList<BackupItem> srcList = null;
		ContactDao contactDao = DaoFactory.createDao(1);
		final int length = toBeInserted.size();
		if (length == 0) {
			return 0;
		}
		int numOfEachTime = 50;
		int numOfTimes = (length / numOfEachTime) + ((length % numOfEachTime == 0) ? 0 : 1);
		ArrayList<Integer> contactIds = null;
		int baseNum = 20;
		for (int idx = 1; idx <= numOfTimes; idx++) {
			if (cancelled) {
				notifyState(_CANCEL);
				return -1;
			}
			contactIds = new ArrayList<Integer>();
			if (idx != numOfTimes) {
				// The array length is the batch size and also fixes the end index of the slice
				// below.
				result = new int[numOfEachTime];
			} else if (length % numOfEachTime != 0) {
				result = new int[length % numOfEachTime];
			} else {
				result = new int[numOfEachTime];
			}
			srcList = subList(toBeInserted, numOfEachTime * (idx - 1), numOfEachTime * (idx - 1)
					+ result.length);
			if (srcList == null) {
				continue;
			}
			contactDao.add(srcList, contactIds, result);

			processedCount += srcList.size();
			updateProgress();
			progressTask.setRealValue(baseNum + (idx * (100 - 60)) / numOfTimes);
		}
		FileLog.logInfo("SimImportOperator", "executeInsert time:" + (System.currentTimeMillis() - start));
		return 0;
	}

	/**
	 * Copies the elements from start up to, but not including, end into a new list. Returns null
	 * for an empty list or when the bounds fall outside it.
	 */
	private ArrayList<BackupItem> subList(List<BackupItem> entityList, int start, int end) {
		if (entityList == null || entityList.size() == 0) {
			return null;
		}
		if (start < 0 || end > entityList.size()) {
			return null;
		}
		ArrayList<BackupItem> tmpList = new ArrayList<BackupItem>();
		for (int index = start; index < end; index++) {
			tmpList.add(entityList.get(index));
		}
		return tmpList;
	}

	/**
	 * temp is the total number of insert and update batches, and each call adds
	 * simList.size()/temp with integer division. For example, 130 SIM entries and 120 inserts give
	 * 3 batches, so progress goes 43, 86, 129, capped at size-1 (129).
	 */
	private void updateProgress() {
		int i = (toBeInserted == null ? 0 : toBeInserted.size());
		int j = (toBeUpdated == null ? 0 : toBeUpdated.size());
		int temp = (i / 50 + (i % 50 == 0 ? 0 : 1)) + (j / 50 + (j % 50 == 0 ? 0 : 1));
		if (temp > 0) {
			progress = progress + simList.size() / temp;
		}
		if (progress >= simList.size()) {
			progress = simList.size() - 1;
		}
	}

	/**
	 * _BEGIN resets the counters and reports against simList.size(), while _UPDATE reports against
	 * 100. Terminal states upload statistics, stop the progress thread and then notify the
	 * observer; statistics are sent even when there is no observer.
	 */
	private void notifyState(int state) {
		switch (state) {
		case _BEGIN: {
			if (null != observer) {
				progress = 0;
				processedCount = 0;
				observer.simImportChange(progress, simList.size(), processedCount, 0);
			}
			break;
		}
		case _UPDATE: {
			if (null != observer) {
				observer.simImportChange(progress, 100, processedCount, 1);
			}
			break;
		}
		// The middle argument of reportTriple tells the outcomes apart: 1 here, 0 for failure and
		// 2 for cancel.
		case _COMPLETED: {
			// 发送报告
			SoftUseUploadController.reportTriple(30041, 1,
					0);
			SoftUseUploadController.reportCount(30185,
					false);
			SoftUseUploadController.reportCount(30143,
					false);
			// 成功！删除进度请求
			stopProgressTask();
			if (null != observer) {
				observer.simImportChange(progress, simList.size(), processedCount, 2);
			}
			break;
		}
		case _FAIL: {
			// 发送报告
			SoftUseUploadController.reportTriple(30041, 0,
					0);
			SoftUseUploadController.reportCount(30185,
					false);
			SoftUseUploadController.reportCount(30143,
					false);
			// 停止进度
			stopProgressTask();
			if (null != observer) {
				observer.simImportChange(progress, simList.size(), processedCount, 3);
			}
			break;
		}
		case _CANCEL: {
			// 发送报告
			SoftUseUploadController.reportTriple(30041, 2,
					0);
			SoftUseUploadController.reportCount(30185,
					false);
			SoftUseUploadController.reportCount(30143,
					false);
			// 停止进度
			stopProgressTask();
			if (null != observer) {
				observer.simImportChange(progress, simList.size(), processedCount, 4);
			}
			break;
		}
		default:
			break;
		}
	}

	// 停止进度请求
	private void stopProgressTask() {
		// Clearing the reference makes a second call do nothing.
		if (progressTask != null) {
			// 删除进度请求
			progressTask.setFinished(true);
			progressTask = null;
		}
	}

	private void startProgressTask() {
		// The thread reports back to notifyVirtualProcessMessage over the range 0 to 100, starting
		// from real value 0.
		progressTask = new VirtualProcessThread(SimImportOperator.this, 0, 100, 50);
		progressTask.start();
		progressTask.setRealValue(0);
		progressTask.setMediumDelay(2000);
		progressTask.setSlowDelay(1000);
	}
}
