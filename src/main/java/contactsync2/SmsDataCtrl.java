/*
 * Reads SMS records from the local database in pages for upload, and writes incoming packets back
 * into it while keeping per-record results for a reply. On the read side, getData2 refills a FIFO
 * queue from loadEntities whenever the queue is empty, then drains up to total items into one
 * packed, encoded batch. loadEntities pages through a cached id list using readOffset and marks
 * the status END once the last id is read. On the write side, writeBack2 unpacks into the shared
 * packager, which buffers entries until 200 or more are held or flush() is called; each insert
 * adds UploadRecord entries that getPackedChanges later packs and clears. reset() rewinds the read
 * and write state.
 */
package contactsync2;

import android.content.Context;

import app.sync.payload.DataPacket;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.sync.pack.SmsPackageModel;

import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.wscl.wslib.platform.FileLog;

import dao.DaoFactory;

import app.data2.StreamStats;
import app.data2.UploadRecord;

import sdk.transfer.data.ProgressListener;
import sdk.transfer.data.SyncState;

import sms.sync.model.QueueItem;
import sms.sync.model.SyncCounter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SmsDataCtrl extends BaseDataCtrl {

	/**
	 * Created on first use by ensureDao; reset() keeps it.
	 */
	private ContactDao dao = null;
	/**
	 * FIFO of records read from the database but not yet packed; it is refilled only once getData2
	 * has drained it completely.
	 */
	private Queue<QueueItem> pending = null;
	/**
	 * Shared by both paths: it packs outgoing batches, buffers unpacked incoming entries and packs
	 * result records, so reset() drops it to start with an empty buffer.
	 */
	private SmsPackageModel packager = null;

	private DataStatus status4 = null;
	/**
	 * Index into allIds of the next id to read; only loadEntities advances it and only reset()
	 * rewinds it.
	 */
	private int readOffset = 0;
	private int errorCode = 0;
	/**
	 * Snapshot of ids taken on the first loadEntities call and kept until reset(), so records
	 * added later are not paged over.
	 */
	private List<String> allIds = null;

	/**
	 * Insert results waiting for getPackedChanges, which empties the list after packing it.
	 */
	private List<UploadRecord> updateList = null;
	private StreamStats query = null;
	private ProgressListener listener = null;
	private SyncCounter counter = null;

	/**
	 * Milliseconds spent in database inserts, summed over all exeDbUpdate calls; reset() does not
	 * clear it.
	 */
	private long insertCost = 0;

	public SmsDataCtrl(final String key, Context context) {
		super();
		setStatus(4);
		status4 = DataStatus.DATA_STATUS_POST;
		insertCost = 0;
        setContext(context);
    }
	
	/**
	 * Chooses which ids queryAllIds returns, so it only has effect before the id list is first
	 * loaded or after reset().
	 */
	public void setQuery(final StreamStats query) {
		this.query = query;
	}
	
	
	/**
	 * Returns up to total queued records as one encoded packet, first loading the next database
	 * page if the queue is empty.
	 */
	@Override
	public byte[] getData2(final int total) {
		FileLog.logInfo("SmsDataCtrl", "getData()");
		
		fillPending();

		final DataPacket dlist = packBatch(drainPending(total));

		return encodeDataList(dlist);
	}

	@Override
	public byte[] getPackedChanges() {
		DataPacket tmpDList = buildUpdateBatch();
		return encodeDataList(tmpDList);
	}

	/**
	 * Unpacks one packet into the packager's buffer; a packet that fails to decode is logged and
	 * reported as SUCC so the transfer goes on.
	 */
	@Override
	public int writeBack2(byte[] data) {
		FileLog.logInfo("SmsDataCtrl", "writeBack");
		DataPacket dlist = decodeDataList(data);
		if (dlist == null) {
			FileLog.logError("SmsDataCtrl", "writeBack() dlist == null 个别包失败，不中断流程");
			return ResultCode.SUCC.toInt();
		}
		return handleUpdateList(dlist);
	}

	/**
	 * Writes whatever the packager still buffers, including a final batch below the 200-entry
	 * threshold, so it must follow the last writeBack2.
	 */
	@Override
	public int flush() {
		final int ret = exeDbUpdate();
		FileLog.logInfo("SmsDataCtrl", "mSmsInsertToDbTimeCost cost time " + insertCost);
		return ret;
	}

	/**
	 * Only checks that the packet decodes, and returns SUCC either way.
	 */
	@Override
	public int checkWriteBack(byte[] data) {
		DataPacket dlist = decodeDataList(data);
		if (dlist == null) {
			FileLog.logInfo("SmsDataCtrl", "writeBack() dlist == null");
			return ResultCode.SUCC.toInt();
		}

		return ResultCode.SUCC.toInt();
	}

	@Override
	public DataStatus getStatus() {
		return status4;
	}

	/**
	 * Ensure a batch exists in the pending queue.
	 */
	private void fillPending() {
		// Returns while earlier records are still queued, so a new page is read only after
		// getData2 has drained the previous one.
		if (pending != null && pending.size() != 0) {
			return;
		}

		ensurePending();

		final List<BackupItem> source = loadEntities();
		// Null comes back only when there are no ids at all, and status is already END then.
		if (source == null) {
			return;
		}

		for (BackupItem item : source) {
			enqueue(item);
		}
	}

	/**
	 * Lazy init DAO.
	 */
	private void ensureDao() {
		if (dao == null) {
			dao = DaoFactory.createDao(4);
		}
	}

	/**
	 * Lazy init queue.
	 */
	private void ensurePending() {
		if (pending == null) {
			pending = new LinkedList<QueueItem>();
		}
	}

	/**
	 * Enqueue one backup item for batching.
	 */
	private void enqueue(final BackupItem item) {
		final QueueItem qi = new QueueItem();
		// Only kind 0, the key (the record's source id) and the entity are set; other fields keep
		// their defaults.
		qi.setKind(0);
		qi.setKey(item.getSourceId());
		qi.setEntity(item);
		pending.add(qi);
	}

	/**
	 * Load the next page of entities from DB.
	 */
	public List<BackupItem> loadEntities() {
		ensureDao();

		if (counter == null) {
			counter = new SyncCounter();
		}
		// Rewritten on every page, so getCounter measures the change since the most recent page
		// was read.
		final int localtotal = queryCount();
		counter.setLocalCountBefore(localtotal);

		// Ids are fetched once; an empty result ends the read with status END and a null page.
		if (allIds == null) {
			allIds = queryAllIds();
			if (allIds == null || allIds.size() == 0) {
				FileLog.logInfo("SmsDataCtrl", "getEntityData() mAllId == null || mAllId.size() == 0");
				status4 = DataStatus.DATA_STATUS_END;
				return null;
			}
		}

		final int allIdSize = allIds.size();
		FileLog.logInfo("SmsDataCtrl", "getEntityData() allIdSize = " + allIdSize);

		// Caps the ids read by this call, while getBatchSize limits each query. For example, if
		// these return 500 and 100 and there are 1200 ids, the first call reads ids 0 to 499 in
		// five queries and the third call reads the last 200 and sets END.
		int remain = getMaxCount();
		final int thirdlevelCount = getBatchSize();
		final List<BackupItem> tmpEntity = new ArrayList<BackupItem>();

		if ((allIdSize - readOffset) > 0) {
			FileLog.logInfo("SmsDataCtrl", "getEntityData() remain = " + (allIdSize - readOffset));

			int count = 0;
			int curFrom = readOffset;

			// When the rest fits within the cap this is the last page, so END is set before
			// reading.
			if ((allIdSize - readOffset) <= remain) {
				count = (allIdSize - readOffset);
				status4 = DataStatus.DATA_STATUS_END;
			} else {
				count = remain;
			}

			while (count > 0) {
				int curCount = 0;

				// curCount is an exclusive end index: one batch further on, or only as far as the
				// remainder when fewer ids are left.
				if (count < thirdlevelCount) {
					curCount = curFrom + count;
				} else {
					curCount = curFrom + thirdlevelCount;
				}

				final int toBeRead = curCount - curFrom;
				FileLog.logInfo("SmsDataCtrl", "mAllId.subList(" + curFrom + ", " + curCount + ")");
				final List<String> idList = allIds.subList(curFrom, curCount);
				// A null result counts as an empty batch, so the offset still moves past those
				// ids.
				List<BackupItem> tempList = ((SYSSmsDao) dao).queryBatch(idList);
				if (tempList == null) {
					FileLog.logInfo("SmsDataCtrl", "getEntityData read = null");
					tempList = new ArrayList<BackupItem>();
				}

				final int readsize = tempList.size();
				FileLog.logInfo("SmsDataCtrl", "getEntityData read = " + readsize);
				FileLog.logInfo("SmsDataCtrl", "illegal contact number in this query " + (readsize - tempList.size()));

				tmpEntity.addAll(tempList);

				count -= toBeRead;
				readOffset += toBeRead;
				curFrom += toBeRead;
				// Progress is reported after each query with the id total and the end index
				// reached.
				notifyListener(4, 1, allIdSize, curCount, null);

				// After the last query of the last page, a second notification follows.
				if (status4 == DataStatus.DATA_STATUS_END && count <= 0) {
					notifyListener(1, 2, allIdSize, curCount, null);
				}
			}
		} else {
			// Reached when every id was already read, e.g. a call after END without reset();
			// status becomes ERROR and the page is empty.
			FileLog.logInfo("SmsDataCtrl", "getEntityData() error : mCurrentReadId = " + readOffset);
			setErrorCode3(ResultCode.EXE_DB_ERROR.toInt());
			status4 = DataStatus.DATA_STATUS_ERROR;
		}

		return tmpEntity;
	}

	/**
	 * Query all id by restore condition.
	 */
	private List<String> queryAllIds() {
		// With no query, or a count other than 1 or 2, all ids are returned; count 2 passes the
		// file names with a true flag, and count 1 passes total and sent bytes as the two bounds.
		if (query == null) {
			return dao.getAllEntityId(null, false);
		}

		if (2 == query.getCount()) {
			return dao.getAllEntityId(query.getFileNames(), true);
		}

		if (1 == query.getCount()) {
			return ((SYSSmsDao) dao).getEntityIdBetweenTime(query.getTotalBytes(), query.getSentBytes());
		}

		return dao.getAllEntityId(null, false);
	}

	/**
	 * Drain pending queue for one batch.
	 */
	private List<QueueItem> drainPending(final int total) {
		// Null when nothing is queued; otherwise at most total items in queue order, so a total of
		// zero or less gives an empty list.
		if (pending == null || pending.size() == 0) {
			return null;
		}

		final List<QueueItem> tmp = new ArrayList<QueueItem>();
		for (int iteration = 0; iteration < total; iteration++) {
			if (pending.peek() != null) {
				tmp.add(pending.poll());
			} else {
				break;
			}
		}

		return tmp;
	}

	/**
	 * Encode entities into a DataPacket.
	 */
	private DataPacket packBatch(final List<QueueItem> entity) {
		DataPacket dlist = null;
		// A null or empty batch, or any throwable while packing, yields null.
		if (entity == null || entity.size() == 0) {
		} else {
			if (packager == null) {
				packager = new SmsPackageModel();
			}

			try {
				dlist = packager.packContacts(entity);
			} catch (Throwable e) {
				dlist = null;
			}
		}

		return dlist;
	}

	/**
	 * Handle an update packet.
	 */
	private int handleUpdateList(final DataPacket dlist) {
		FileLog.logInfo("SmsDataCtrl", "handleUpdateList");
		if (packager == null) {
			packager = new SmsPackageModel();
		}

		// Starts as UNPACKAGE_ERROR so that an exception from unpacking is returned as that code.
		int resp = ResultCode.UNPACKAGE_ERROR.toInt();
		try {
			resp = packager.unpackContacts(dlist);
		} catch (Exception e) {
			FileLog.logInfo("SmsDataCtrl", "generateUpdateList() e = " + e.toString());
		}
		if (resp != ResultCode.SUCC.toInt()) {
			FileLog.logInfo("SmsDataCtrl", "mPModel.unpackEntity错误 resp = " + resp);
			return resp;
		}

		// Fewer than 200 buffered entries defers the insert so that writes happen in larger
		// groups: 150 returns SUCC unwritten, while 200, or a null list, goes on to exeDbUpdate.
		final List<BackupItem> addList = packager.getContacts();
		if (null != addList && addList.size() < 200) {
			FileLog.logInfo("SmsDataCtrl", "null != addList && addList.size() < mUpdateMaxNum");
			return ResultCode.SUCC.toInt();
		}

		return exeDbUpdate();
	}

	/**
	 * Execute DB update for buffered items.
	 */
	private int exeDbUpdate() {
		FileLog.logInfo("SmsDataCtrl", "exeDbUpdate");
		int result = ResultCode.SUCC.toInt();
		// Nothing has been unpacked yet, so there is nothing to write.
		if (packager == null) {
			FileLog.logError("SmsDataCtrl", "mPModel == null");
			return result;
		}

		final long start = System.currentTimeMillis();
		final int retAdd = exeAdd2(packager.getContacts(), packager.getIds());
		FileLog.logInfo("SmsDataCtrl", "sms! respAdd=" + retAdd);
		insertCost += System.currentTimeMillis() - start;

		// Cleared even when the insert failed, so those entries are not tried again.
		packager.clear();

		// Only EXE_DB_ERROR is passed on; any other result counts as success.
		if (retAdd == ResultCode.EXE_DB_ERROR.toInt() ) {
			result = ResultCode.EXE_DB_ERROR.toInt();
		} else {
			result = ResultCode.SUCC.toInt();
		}

		return result;
	}

	/**
	 * Insert entities into DB.
	 */
	private int exeAdd2(final List<BackupItem> entities, List<Integer> idsOfOneMegQuery) {
		FileLog.logInfo("SmsDataCtrl", "exeAdd");
		// An empty buffer is a successful no-op, which lets flush() run with nothing pending.
		if (entities == null || entities.size() == 0) {
			return ResultCode.SUCC.toInt();
		}

		FileLog.logInfo("SmsDataCtrl", "sms! exeAdd() size = " + entities.size());
		ensureDao();
		final int count = entities.size();
		final ArrayList<String> sourceIds = new ArrayList<String>();
		final int[] resultList = new int[count];

		// add fills sourceIds and resultList per stored record; a false return skips result
		// recording and the progress notice.
		boolean isSucc = dao.add(entities, sourceIds, resultList);
		if (isSucc == false) {
			FileLog.logError("SmsDataCtrl", "sms! mDao.add !isSucc");
			return ResultCode.EXE_DB_ERROR.toInt();
		}
		FileLog.logInfo("SmsDataCtrl", "sms! mDao.add isSucc");
		// Each result is recorded with operation 1, paired by position with the packager's ids.
		addUpdateItems(sourceIds, idsOfOneMegQuery, resultList, 1);
		notifyListener(4, 4, count, count, null);

		return ResultCode.SUCC.toInt();
	}

	/**
	 * Build update result list.
	 */
	private void addUpdateItems(final List<String> resultKey, final List<Integer> idsOfOneMegQuery, final int[] resultCode, final int oper) {
		if (updateList == null) {
			updateList = new ArrayList<UploadRecord>();
		}

		// Driven by resultKey's size, so the other two inputs need at least as many entries;
		// TCC_ERR_NONE gives status 1, and any other code gives status 2.
		final int size = resultKey.size();
		for (int iteration = 0; iteration < size; iteration++) {
			final UploadRecord usr = new UploadRecord();
			usr.setTaskId(oper);
			usr.setFilePath(resultKey.get(iteration));
			usr.setFileSize(idsOfOneMegQuery.get(iteration).intValue());

			if (resultCode[iteration] == TccErrorCode.TCC_ERR_NONE.toInt()) {
				usr.setStatus(1);
			} else {
				usr.setStatus(2);
			}

			updateList.add(usr);
		}
	}

	/**
	 * Pack update result into a packet.
	 */
	private DataPacket buildUpdateBatch() {
		// No pending results sets END, telling the caller nothing more is left to send.
		if (updateList == null || updateList.size() == 0) {
			status4 = DataStatus.DATA_STATUS_END;
			return null;
		}

		if (packager == null) {
			packager = new SmsPackageModel();
		}

		DataPacket tmpDList = packager.packEntities(updateList);
		// Cleared after packing so that each result is sent once.
		updateList.clear();

		return tmpDList;
	}

	/**
	 * Set error code.
	 */
	private void setErrorCode3(final int code) {
		errorCode = code;
	}

	@Override
	public SyncCounter getCounter() {
		// Net change in local records since the last page was read, stored as the add success
		// count; 500 before and 740 after gives 240. The counter stays null until loadEntities has
		// run.
		if (counter != null) {
			counter.setLocalCountAfter(queryCount());

			final int locAdd = counter.getLocalCountAfter() - counter.getLocalCountBefore();
			counter.setAddSuccCount(locAdd);
		}
		return counter;
	}

	private int queryCount() {
		ensureDao();
		return dao.queryNumber();
	}

	@Override
	public void reset() {
		// dao, counter, query and insertCost survive a reset.
		pending = null;
		updateList = null;
		packager = null;
		allIds = null;
		readOffset = 0;
		status4 = DataStatus.DATA_STATUS_POST;
	}

	/**
	 * Always false; callers detect the end through getStatus().
	 */
	@Override
	public boolean isEnd() {
		return false;
	}

	@Override
	public void setSyncState(SyncState state) {
	}
}
