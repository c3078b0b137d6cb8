/*
 * Drives one SMS sync pass in both directions through the DAO that DaoFactory returns for type 4.
 * For sending, getDataBatch refills a FIFO queue, but only when it is empty, from one window of
 * the cached ID list. Each item becomes an ADD operation, and up to batchSize of them are packed
 * through SmsPackageModel and encoded. For receiving, writeBack2 unpacks server data into the
 * packer, and the adds are written to the database once the packer holds 200 or more; finishWrite
 * writes whatever is left. Every write leaves per-item result records that getUpdateData packs and
 * returns. The fields allIds, readOffset, status and pendingOps carry state between calls until
 * reset clears them for a new pass.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.defines.ErrorCode;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.ProgressListener;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.entity.SyncOperation;
import com.tencent.qqpim.sdk.sync.datasync.dhw.map.SmsPackageModel;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncProgress;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.AttachmentListMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SmsDataCtrl extends AbstractDataCtrl {

	/**
	 * Resolved lazily by ensureDao and cast to SYSSmsDao for chunked conversion and date-range
	 * queries, so the DAO for type 4 must be of that class.
	 */
	private IDao dao;
	/**
	 * Operations waiting to be sent; it is refilled only after it has been fully drained.
	 */
	private Queue<SyncOperation> pendingQueue;
	/**
	 * Created lazily; it holds the unpacked adds between writeBack2 and insertToDb and is cleared
	 * after each insert.
	 */
	private SmsPackageModel packer;
	/** 一次获取到的所有Id */
	private List<String> allIds;
	/** 数据同步的状态 */
	private DataSyncCtrl.DataStatus status;
	/** 当前数据读取到的位置 */
	private int readOffset;
	/** 错误码 */
	private int errorCode;
	/** 入库操作的结果 */
	private List<SyncTaskInfo> pendingOps;
	
	private SyncProgress queryParam;
	
	//============================================================================================//
	// 与进度相关的变量

	private ProgressListener listener4;
	
	/** 用于提供计数接口 */
	private DataBlock counter;
	
	/**
	 * Milliseconds spent in executeAdd, summed over every insert and logged by finishWrite.
	 */
	private long insertTimeCost;
	
	/**
	 * The argument is ignored. Collaborators start null and are created on first use; the
	 * controller begins at stage 4 with status POST.
	 */
	public SmsDataCtrl(String unused) {
		
		this.dao = null;
		this.pendingQueue = null;
		
		packer = null;
		allIds = null;
		
		status = null;
		readOffset = 0;
		errorCode = 0;
		
		pendingOps = null;
		queryParam = null;
		
		listener4 = null;
		counter = null;
		
		insertTimeCost = 0;
		
		setStage(4);
		status = DataSyncCtrl.DataStatus.DATA_STATUS_POST;	
		insertTimeCost = 0;
	}
	
	/**
	 * Takes effect only before the ID list is first loaded (or after reset), because allIds is
	 * fetched once and then cached.
	 */
	public void setQueryParam(SyncProgress param) {
		this.queryParam = param;
	}
	
	@Override
	public byte[] getDataBatch(int batchSize) {
		Logger.i("SmsDataCtrl", "getData()");
		
		loadPending();
		List<SyncOperation> pack = pollPending(batchSize);
		AttachmentListMessage converted = packItems(pack);	
		return encodeDataList(converted);
	}
	

	@Override
	public byte[] getUpdateData() {
		AttachmentListMessage converted = packResultOps();
		return encodeDataList(converted);
	}

	@Override
	public int writeBack2(byte[] data) {
		AttachmentListMessage dlist = decodeDataList(data);
		int ret = 0;
		if (null == dlist) {
			Logger.i("SmsDataCtrl", "writeBack() dlist == null");
			ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		} else {
			ret = applyUpdates(dlist);
		}
		return ret;
	}

	@Override
	public int finishWrite() {
		int ret = insertToDb();
		Logger.i("SmsDataCtrl", "mSmsInsertToDbTimeCost cost time " + insertTimeCost);
		
		return ret;
	}

	@Override
	public int validateBack(byte[] data) {
		int ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		AttachmentListMessage dlist = decodeDataList(data);
		if (dlist == null) {
			Logger.i("SmsDataCtrl", "writeBack() dlist == null");
			ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		} else {
			ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		}
		return ret;
	}
	
	@Override
	public DataSyncCtrl.DataStatus getStatus() {
		return this.status;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void setSyncState(SyncSession ss) {

	}

	// ===============================================================================================//

	private void loadPending() {
		if (pendingQueue == null || pendingQueue.size() == 0) {
			ensurePendingQueue();
			List<SyncItem> all = getEntityData2();
			if (null != all) {
				for (SyncItem e : all) {
					addPending(e);
				}
			}
		}
	}

	//============================================================================================//
	
	private void ensureDao() {
		if (null == this.dao) {
			this.dao = DaoFactory.getDaoByType(4, this.getContext());
		}
	}

	private void ensurePendingQueue() {
		if (pendingQueue == null) {
			pendingQueue = new LinkedList<SyncOperation>();
		}
	}

	/**
	 * Every item read locally is sent as an ADD, keyed by the item's own key.
	 */
	private void addPending(SyncItem s) {
		SyncOperation ui = new SyncOperation();
		ui.setOpType(SyncOperation.OpType.ADD);
		ui.setKey(s.getKey());
		ui.setItem(s);
		this.pendingQueue.add(ui);
	}
	
	/**
	 * Reads the next window of up to getRemoteVersion() IDs from readOffset, converting them in
	 * chunks of getLocalVersion(). Example with 250 IDs, 100 and 30: the first call converts
	 * [0,30), [30,60), [60,90) and [90,100) with status still POST. The third call sees 50
	 * remaining, limits the window to 50, sets END, and reads chunks of 30 and 20.
	 */
	public List<SyncItem> getEntityData2() {
		List<SyncItem> retList = null;
		int read = 0;

		ensureDao();
		
		if (null == counter) {
			counter = new DataBlock();
		}
		
		// Records the database total before this read so getCounter can report the change.
		counter.setCountBefore(this.getTotalCount());

		// On an empty or null ID list the pass ends at once: status is END and null is returned,
		// so loadPending queues nothing.
		if (null == this.allIds) {
			allIds = getAllEntityIds();
			if (allIds == null || allIds.size() == 0) {
				Logger.i("SmsDataCtrl", "getEntityData() mAllId == null || mAllId.size() == 0");
				status = DataSyncCtrl.DataStatus.DATA_STATUS_END;
				return retList;
			}
		}

		int allIdSize = this.allIds.size();
		Logger.i("SmsDataCtrl", "getEntityData() allIdSize = " + allIdSize);

		int maxBatchSize = getRemoteVersion();// 一次处理的id个数
		int systemMaxBatchSize = getLocalVersion();// 单次查库的id个数

		retList = new ArrayList<SyncItem>();

		if (allIdSize - readOffset > 0) {
			Logger.i("SmsDataCtrl", "getEntityData() remain = " + (allIdSize - readOffset));
			int initialReadOnceIdHaveNotComplete = readOffset;

			// This is the last window, so it is cut to what remains and marked as the end.
			if (allIdSize - readOffset <= maxBatchSize) {
				maxBatchSize = allIdSize - readOffset;
				status = DataSyncCtrl.DataStatus.DATA_STATUS_END;
			}

			while (true) {
				if (maxBatchSize <= 0) {
					break;
				}
				// Exclusive end index of this chunk: at most systemMaxBatchSize past the cursor,
				// and shorter when less of the window is left.
				int currentSize = initialReadOnceIdHaveNotComplete + systemMaxBatchSize;
				if (maxBatchSize < systemMaxBatchSize) {
					currentSize = initialReadOnceIdHaveNotComplete + maxBatchSize;
				}
				List<SyncItem> eles = null;
				List<String> ids = null;
				Logger.i("SmsDataCtrl", "mAllId.subList(" + 
						initialReadOnceIdHaveNotComplete + ", " + currentSize + ")");
				ids = this.allIds.subList(initialReadOnceIdHaveNotComplete, currentSize);
				
				SYSSmsDao sysdao = (SYSSmsDao) this.dao;
				eles = sysdao.convertToEntities(ids);
				
				// A null chunk is skipped and reading moves on to the next chunk.
				if (null == eles) {
					Logger.i("SmsDataCtrl", "getEntityData read = null");
					eles = new ArrayList<SyncItem>();
				}
				
				read = eles.size();
				Logger.i("SmsDataCtrl", "getEntityData read = " + read);
				Logger.i("SmsDataCtrl", "illegal contact number in this query " + 
						(read - eles.size()));
				
				if (eles != null) {
					retList.addAll(eles);
				}

				// Shrinks the window budget and advances both the cursor and the persistent
				// readOffset by the chunk length.
				maxBatchSize = maxBatchSize
						- (currentSize - initialReadOnceIdHaveNotComplete);
				readOffset = readOffset + (currentSize - initialReadOnceIdHaveNotComplete);
				initialReadOnceIdHaveNotComplete += (currentSize - initialReadOnceIdHaveNotComplete);
				
				notifyListener(4, 1, allIdSize, currentSize, null);
				
				// Sends a second, distinct notification after the final chunk of the final window.
				if (status == DataSyncCtrl.DataStatus.DATA_STATUS_END && maxBatchSize <= 0) {
					notifyListener(1, 2, allIdSize, currentSize, null);
				}
			}
		} else {
			// Reached when readOffset has reached the end of allIds, which happens on a read after
			// the last window was consumed.
			Logger.i("SmsDataCtrl", "getEntityData() error : mCurrentReadId = " + readOffset);
			setErrorCode(DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode());
			this.status = DataSyncCtrl.DataStatus.DATA_STATUS_ERROR;
		}

		return retList;
	}
	
	/**
	 * A count of 2 selects the IDs for the file list, and a count of 1 selects the IDs in the
	 * start/end time range; any other value, or no parameter, falls through to all IDs.
	 */
	private List<String> getAllEntityIds() {
		
		if (this.queryParam != null) {
			if ( 2 == this.queryParam.getCount() ) {
				return this.dao.getAllEntityId(this.queryParam.getFileList(), true);
			} else if ( 1 == queryParam.getCount() ) {
				// 指定了时间段
				SYSSmsDao sysdao = (SYSSmsDao) this.dao;
				return sysdao.queryIdsByDateRange(
						this.queryParam.getStartTime(), 
						this.queryParam.getEndTime());
			}	
		}
		
		return this.dao.getAllEntityId(null, false);
	}
	
	/**
	 * Returns null when the queue is null or empty; otherwise it returns up to max operations in
	 * FIFO order, and a max of zero or less gives an empty list.
	 */
	private List<SyncOperation> pollPending(int max) {
		List<SyncOperation> list = null;
		if (pendingQueue != null && pendingQueue.size() != 0) {
			list = new ArrayList<SyncOperation>();
			int i = 0;
			while (i < max && this.pendingQueue.peek() != null) {
				list.add(this.pendingQueue.poll());
				i++;
			}
		}
		return list;
	}

	/**
	 * Returns null for null or empty input, and also when packing throws, because the exception is
	 * discarded.
	 */
	private AttachmentListMessage packItems(List<SyncOperation> in) {
		AttachmentListMessage ret = null;
		if (in == null || in.size() == 0) {
			return ret;
		}
		if (this.packer == null) {
			this.packer = new SmsPackageModel();
		}
		try {
			ret = this.packer.pack(in);
		} catch (Throwable e) {

		}
		return ret;
	}

	/**
	 * The result starts as UNPACKAGE_ERROR, so an exception from unpack yields that code. Example:
	 * 150 adds return SUCC without a write, while 200 adds, or a null add list, go through
	 * insertToDb.
	 */
	private int applyUpdates(AttachmentListMessage ml) {

		if (packer == null) {
			packer = new SmsPackageModel();
		}

		int ret = DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		try {
			ret = packer.unpack(ml);
		} catch (Exception e) {
			Logger.i("SmsDataCtrl", "generateUpdateList() e = " + e.toString());
		}
		if (ret == DataSyncCtrl.ResultCode.SUCC.getCode()) {
			List<SyncItem> contacts = packer.getAdds();
			if (contacts != null && contacts.size() < 200) {
				ret = DataSyncCtrl.ResultCode.SUCC.getCode();
			} else {
				ret = insertToDb();
			}
		}

		return ret;
	}
	
	/**
	 * The packer is cleared after every attempt, whatever its result. The only codes returned are
	 * SUCC and EXE_DB_ERROR.
	 */
	private int insertToDb() {
		int ret = DataSyncCtrl.ResultCode.SUCC.getCode();

		if (null == packer) {
			ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		} else {
			long smsTimeStart = System.currentTimeMillis();
			
			int executeAddRet = executeAdd(packer.getAdds(), packer.getAddIds());
			long smsTimeEnd = System.currentTimeMillis();
			insertTimeCost = insertTimeCost + (smsTimeEnd - smsTimeStart);
			this.packer.clear();
			if (executeAddRet == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) {
				ret = DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
			} else {
				ret = DataSyncCtrl.ResultCode.SUCC.getCode();
			}
		}

		return ret;
	}	
	
	/**
	 * dao.add fills retIds and retCodes, which are then paired by position with the server's
	 * add_ids to build result records, followed by a progress notification with total and position
	 * both set to len.
	 */
	private int executeAdd(List<SyncItem> in_adds, List<Integer> add_ids) {
		int ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		if (in_adds == null || in_adds.size() == 0) {
			ret = DataSyncCtrl.ResultCode.SUCC.getCode();
		} else {
			Logger.i("SmsDataCtrl", "exeAdd() size = " + in_adds.size());
			
			ensureDao();
			
			int len = in_adds.size();
			ArrayList<String> retIds = new ArrayList<String>();
			int[] retCodes = new int[len];
			boolean ok = this.dao.add(in_adds, retIds, retCodes);
			if (!ok) {
				ret = DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
			} else {
				// 增加更新处理结果对象到同步对象队列
				buildResultOps(retIds, add_ids, retCodes, 1);
				this.notifyListener(4, 4, len, len, null);

				ret = DataSyncCtrl.ResultCode.SUCC.getCode();
			}
		}
		return ret;
	}

	/**
	 * All four inputs are read by the same index up to in_ids.size(), so in_key and ret_code must
	 * hold at least that many entries. Status is 1 when the code equals TCC_ERR_NONE and 2
	 * otherwise.
	 */
	private void buildResultOps(List<String> in_ids, List<Integer> in_key,
			int[] ret_code, int op_type) {

		if (pendingOps == null) {
			pendingOps = new ArrayList<SyncTaskInfo>();
		}

		int size = in_ids.size();
		for (int i = 0; i < size; i++) {
			SyncTaskInfo ui = new SyncTaskInfo();

			ui.setRetryCount(op_type); // 操作类型
			ui.setName(in_ids.get(i));
			ui.setState(in_key.get(i).intValue());

			if (ret_code[i] == ErrorCode.TCC_ERR_NONE.getCode()) {
				ui.setStatus(1); // 成功
			} else {
				ui.setStatus(2); // 失败
			}

			pendingOps.add(ui);
		}
	}

	/**
	 * The records are cleared after packing, so each one is sent only once.
	 */
	private AttachmentListMessage packResultOps() {
		AttachmentListMessage ret = null;
		if (null == pendingOps || pendingOps.size() == 0) {
			this.status = DataSyncCtrl.DataStatus.DATA_STATUS_END;
		} else {
			if (packer == null) {
				packer = new SmsPackageModel();
			}
			ret = packer.packResults(pendingOps);
			pendingOps.clear();
		}
		return ret;
	}

	private void setErrorCode(int errcode) {
		this.errorCode = errcode;
	}
	
	@Override
	public DataBlock getCounter() {
		if (null != counter) {
			counter.setCountAfter(this.getTotalCount());
			counter.setCountChange(counter.getCountAfter() - counter.getCountBefore());
		}
		return counter;
	}
	
	private int getTotalCount() {
		ensureDao();
		return this.dao.queryNumber();
	}

	@Override
	public void reset() {
		pendingQueue = null;
		pendingOps = null;
		packer = null;
		allIds = null;
		readOffset = 0;
		status = DataSyncCtrl.DataStatus.DATA_STATUS_POST;
	}

}
