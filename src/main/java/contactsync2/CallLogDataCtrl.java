/*
 * Moves call-log entries between the local database and sync payloads. For upload, getData2 fills
 * a queue from the DAO and encodes up to num entries from it. The DAO read is either a windowed
 * pass over all IDs or, when queryParam.offset is positive, one capped slice. For download,
 * writeBack2 decodes a packet into dataPacker, and entries are written to the database straight
 * away only when 200 or more are held; otherwise they wait for flush. Each insert stores per-item
 * results in pendingUpdates, which getPackedChanges packs and clears. setQueryParam must be called
 * before getData2.
 */
package contactsync2;

import android.content.Context;
import android.text.TextUtils;

import app.sync.payload.DataPacket;

import app.sync.pack.ContactPackage;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.sdk.syncengine.TccErrorCode;

import calllog.CallLogCache;

import dao.DaoFactory;

import app.data2.CallLogQuery;
import app.data2.UploadRecord;

import sdk.transfer.data.SyncState;

import sms.sync.model.QueueItem;
import sms.sync.model.SyncCounter;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 通话记录数据控制器
 */
public final class CallLogDataCtrl extends BaseDataCtrl {
    private static final String TAG = "a";
    // 数据访问对象
    private ContactDao dao = null;
    // 上传队列
    private Queue<QueueItem> uploadQueue = null;
    // 数据包装对象
    private ContactPackage dataPacker = null;
    // 写入数据库耗时统计
    private long mCalllogInsertToDbTimeCost = 0L;
    /**
     * Must be set before getData2, because fillUploadQueue reads its offset without a null check.
     */
    private CallLogQuery queryParam = null;
    /**
     * Every call-log ID, loaded once from the DAO on the first query and reused afterwards; reset
     * drops it, so the next query reloads it.
     */
    private List<String> mCalllogIDs = null;
    /**
     * Starts as POST; set to END after the last window or after any capped query, and to ERROR
     * when no unread IDs remain.
     */
    private DataStatus dataStatus = null;
    /**
     * Counts the IDs queryAllCallLogs has already read from mCalllogIDs; neither reset nor
     * anything else sets it back to zero.
     */
    private int queryOffset = 0;
    // 错误码
    private int errorCode = 0;
    // 更新列表
    private List<UploadRecord> pendingUpdates = null;
    // 备份数据统计
    private SyncCounter callLogStat = null;

    /**
     * Package-private, so instances come from DataCtrlFactory or this package; setup still has to
     * supply the batch size and maximum count that queryAllCallLogs uses.
     */
    CallLogDataCtrl(Context context) {
        setStatus(5);
        dataStatus = DataStatus.DATA_STATUS_POST;
        mCalllogInsertToDbTimeCost = 0L;
        setContext(context);
    }

    public void setQueryParam(CallLogQuery queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    public byte[] getData2(int num) {
        FileLog.logInfo(TAG, "getData() num = " + num);
        fillUploadQueue();
        return encodeDataList(packData(pollUploadQueue(num)));
    }

    @Override
    public byte[] getPackedChanges() {
        // Returns null and marks the status END when there are no pending results.
        return encodeDataList(packPendingUpdates());
    }

    @Override
    public int writeBack2(byte[] data) {
        DataPacket pack = decodeDataList(data);
        // A payload that is null or cannot be decoded is reported as success, not as an error.
        if (pack == null) {
            return ResultCode.SUCC.toInt();
        }
        return applyUpdateList(pack);
    }

    @Override
    public int flush() {
        // Writes whatever dataPacker still holds, whether or not it reached the 200-entry
        // threshold.
        int ret = executeDbUpdate();
        FileLog.logInfo(TAG, "mCalllogInsertToDbTimeCost cost time " + mCalllogInsertToDbTimeCost);
        return ret;
    }

    @Override
    public int checkWriteBack(byte[] data) {
        // The decoded packet is thrown away; the method only runs the decode and always reports
        // success.
        decodeDataList(data);
        return ResultCode.SUCC.toInt();
    }

    @Override
    public DataStatus getStatus() {
        return dataStatus;
    }

    @Override
    public boolean isEnd() {
        // Never reports the end; callers have to watch getStatus instead.
        return false;
    }

    @Override
    public void reset() {
        uploadQueue = null;
        pendingUpdates = null;
        dataPacker = null;
        mCalllogIDs = null;
    }

    private void fillUploadQueue() {
        if (uploadQueue == null || uploadQueue.size() <= 0) {
            initUploadQueue();
            List<BackupItem> items = null;
            // A non-positive offset picks the full windowed read; a positive offset is passed on
            // as the cap for the capped read.
            if (queryParam.offset <= 0) {
                items = queryAllCallLogs();
            } else if (queryParam.offset > 0) {
                items = queryCallLogs(queryParam.offset);
            }
            // A null result, such as when no IDs exist or all are cached, leaves the queue empty,
            // so getData2 returns null.
            if (items == null) {
                return;
            }
            for (BackupItem item : items) {
                enqueueItem(item);
            }
        }
    }

    /**
     * Drops empty IDs and IDs already in CallLogCache, and returns the input unfiltered when the
     * cache is null or empty. For example, [a, "", b] with cache [b] returns [a] and saves [a, "",
     * b] to mCall2. If nothing survives, mCalllogIDs is cleared instead and mCall2 keeps its
     * earlier contents.
     */
    private synchronized List<String> filterEntityIds(List<String> entityIds) {
        List<String> cacheIds = CallLogCache.getCallLogCache2();
        if (cacheIds != null && cacheIds.size() > 0) {
            List<String> list = new ArrayList<String>();
            for (String sid : entityIds) {
                if (!TextUtils.isEmpty(sid)) {
                    if (!cacheIds.contains(sid)) {
                        list.add(sid);
                    }
                }
            }
            if (list.size() > 0) {
                saveEntityIds(entityIds);
            } else {
                if (mCalllogIDs != null) {
                    mCalllogIDs.clear();
                }
            }
            return list;
        }
        saveEntityIds(entityIds);
        return entityIds;
    }

    private List<String> mCall2 = null;

    /**
     * Copies the IDs into a reusable list, so clearing the source list later, such as mCalllogIDs,
     * leaves mCall2 unchanged.
     */
    private void saveEntityIds(List<String> entityIds) {
        if (mCall2 == null) {
            mCall2 = new ArrayList<String>();
        }
        mCall2.clear();
        mCall2.addAll(entityIds);
    }

    /**
     * Returns the live list, not a copy; it is null until filterEntityIds has saved IDs at least
     * once.
     */
    public synchronized List<String> getLastEntityIds() {
        return mCall2;
    }

    private void initDao() {
        // Tries the factory first and falls back to SYSCallLogDaoV2; the cast in queryAllCallLogs
        // needs the DAO to be of that type.
        if (dao == null) {
            dao = DaoFactory.createDao(16);
            if (dao == null) {
                dao = new SYSCallLogDaoV2(getContext());
            }
        }
    }

    private void initUploadQueue() {
        if (uploadQueue == null) {
            uploadQueue = new LinkedList<QueueItem>();
        }
    }

    private void enqueueItem(BackupItem item) {
        QueueItem qi = new QueueItem();
        qi.setKind(0);
        qi.setKey(item.getSourceId());
        qi.setEntity(item);
        uploadQueue.add(qi);
    }

    /**
     * Here num works as a cap: with more IDs than num, only the first num are filtered and
     * queried, otherwise all of them are. For example, 500 IDs with num 100 query the first 100.
     * Every path ends with END, so there is one capped read per session.
     */
    private List<BackupItem> queryCallLogs(int num) {
        initDao();
        if (callLogStat == null) {
            callLogStat = new SyncCounter();
        }
        // Records the database count before anything is added, for getCounter to compare against
        // later.
        callLogStat.setLocalCountBefore(queryCallLogNumber());
        if (mCalllogIDs == null) {
            mCalllogIDs = loadEntityIds();
            if (mCalllogIDs == null || mCalllogIDs.size() <= 0) {
                dataStatus = DataStatus.DATA_STATUS_END;
                return null;
            }
        }
        int allNum = mCalllogIDs.size();
        if (allNum > num) {
            List<String> subList = mCalllogIDs.subList(0, num);
            List<String> list = filterEntityIds(subList);
            if (list != null && list.size() > 0) {
                String[] ids = toStringArray(list);
                // Null entries in items are kept here. A null array throws inside addAll and
                // returns null after setting END.
                BackupItem[] items = dao.queryBatch(ids);
                List<BackupItem> array = new ArrayList<BackupItem>();
                try {
                    Collections.addAll(array, items);
                } catch (Exception e) {
                    dataStatus = DataStatus.DATA_STATUS_END;
                    return null;
                }
                dataStatus = DataStatus.DATA_STATUS_END;
                return array;
            }
            dataStatus = DataStatus.DATA_STATUS_END;
            return null;
        }
        // In this branch, null entries returned by queryBatch are skipped, unlike in the capped
        // branch above.
        List<String> list = filterEntityIds(mCalllogIDs);
        if (list != null && list.size() > 0) {
            int size = list.size();
            String[] ids = new String[size];
            for (int i = 0; i < size; i++) {
                ids[i] = list.get(i);
            }
            BackupItem[] items = dao.queryBatch(ids);
            if (items == null) {
                dataStatus = DataStatus.DATA_STATUS_END;
                return null;
            }
            List<BackupItem> array = new ArrayList<BackupItem>();
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    array.add(items[i]);
                }
            }
            dataStatus = DataStatus.DATA_STATUS_END;
            return array;
        }
        dataStatus = DataStatus.DATA_STATUS_END;
        return null;
    }

    /**
     * Reads at most getMaxCount IDs, starting at queryOffset, in chunks of getBatchSize, and moves
     * queryOffset forward as it goes; the batch size must be positive for the loop to advance. For
     * example, 25 IDs, a max count of 10, a batch size of 4 and an offset of 20 give left = 5, so
     * the status becomes END and the chunks are [20,24) and [24,25), leaving queryOffset at 25.
     */
    private List<BackupItem> queryAllCallLogs() {
        initDao();
        if (callLogStat == null) {
            callLogStat = new SyncCounter();
        }
        int callLogNumInDB = queryCallLogNumber();
        FileLog.logInfo(TAG, "getEntityData() callLogNumInDB = " + callLogNumInDB);
        callLogStat.setLocalCountBefore(callLogNumInDB);
        if (mCalllogIDs == null) {
            mCalllogIDs = loadEntityIds();
            if (mCalllogIDs == null || mCalllogIDs.size() <= 0) {
                dataStatus = DataStatus.DATA_STATUS_END;
                return null;
            }
        }
        int itemCount = mCalllogIDs.size();
        int cnt = getMaxCount();
        int num = getBatchSize();
        List<BackupItem> array = new ArrayList<BackupItem>();
        int left = itemCount - queryOffset;
        if (left > 0) {
            int offset = queryOffset;
            // The final window is clamped and marked END before the loop, so every chunk in it
            // also sends the second notification.
            if (left <= cnt) {
                cnt = left;
                dataStatus = DataStatus.DATA_STATUS_END;
            }
            while (cnt > 0) {
                int endpos = 0;
                // The last chunk of a window can be shorter than the batch size.
                if (cnt < num) {
                    endpos = offset + cnt;
                } else {
                    endpos = offset + num;
                }
                int actualSize = endpos - offset;
                List<String> mCalllogIDs3 = mCalllogIDs.subList(offset, endpos);
                String[] ids = toStringArray(mCalllogIDs3);
                BackupItem[] items;
                // The name filter is used only when queryParam asks for it; a null queryParam or
                // any other filter uses the all filter.
                if (queryParam == null) {
                    items = ((SYSCallLogDaoV2) dao).queryBatch(ids, BackupItem.FilterType.FILTER_CALLlOG_ALL);
                } else if (queryParam.filter == BackupItem.FilterType.FILTER_CALLLOG_NAME) {
                    items = ((SYSCallLogDaoV2) dao).queryBatch(ids, BackupItem.FilterType.FILTER_CALLLOG_NAME);
                } else {
                    items = ((SYSCallLogDaoV2) dao).queryBatch(ids, BackupItem.FilterType.FILTER_CALLlOG_ALL);
                }
                List<BackupItem> array2 = new ArrayList<BackupItem>();
                Collections.addAll(array2, items);
                array.addAll(array2);
                cnt -= actualSize;
                queryOffset += actualSize;
                offset = endpos;
                // Each chunk reports the total ID count and how far the read has got; chunks in
                // the final window send a second event after it.
                notifyListener(5, 1, itemCount, endpos, null);
                if (dataStatus == DataStatus.DATA_STATUS_END) {
                    notifyListener(1, 2, itemCount, endpos, null);
                }
            }
        } else {
            // 数据库错误
            setErrorCode2(ResultCode.EXE_DB_ERROR.toInt());
            // Reached only once every loaded ID has been read; the caller gets an empty list, not
            // null.
            dataStatus = DataStatus.DATA_STATUS_ERROR;
        }
        return array;
    }

    private List<String> loadEntityIds() {
        return dao.getAllEntityId(null, false);
    }

    /**
     * Takes up to num items in FIFO order; it returns null when the queue is empty and an empty
     * list when num is not positive.
     */
    private List<QueueItem> pollUploadQueue(int num) {
        if (uploadQueue == null || uploadQueue.size() <= 0) {
            FileLog.logInfo(TAG, "mNeedUploadCalllogQueue == null");
            return null;
        }
        List<QueueItem> itemList = new ArrayList<QueueItem>();
        for (int i = 0; i < num && uploadQueue.peek() != null; i++) {
            itemList.add(uploadQueue.poll());
        }
        return itemList;
    }

    private DataPacket packData(List<QueueItem> itemList) {
        FileLog.logInfo(TAG, "getDataList()");
        if (itemList == null || itemList.size() <= 0) {
            return null;
        }
        if (dataPacker == null) {
            dataPacker = new ContactPackage();
        }
        DataPacket pack = null;
        try {
            // A packing failure turns into null, so getData2 then returns null as well.
            pack = dataPacker.packContacts(itemList);
        } catch (Throwable t) {
            return null;
        }
        return pack;
    }

    private int applyUpdateList(DataPacket pack) {
        FileLog.logInfo(TAG, "handleUpdateList()");
        if (dataPacker == null) {
            dataPacker = new ContactPackage();
        }
        // If unpackContacts throws, this error code is returned unchanged.
        int ret = ResultCode.UNPACKAGE_ERROR.toInt();
        try {
            ret = dataPacker.unpackContacts(pack);
        } catch (Exception e) {
            FileLog.logInfo(TAG, "generateUpdateList() e = " + e.toString());
        }
        if (ret != ResultCode.SUCC.toInt()) {
            return ret;
        }
        List<BackupItem> entityList = dataPacker.getContacts();
        // Fewer than 200 held entries puts the write off to a later packet or to flush; a null
        // list goes on to executeDbUpdate, where addCallLogs treats it as nothing to add.
        if (entityList != null && entityList.size() < 200) {
            return ResultCode.SUCC.toInt();
        }
        ret = executeDbUpdate();
        return ret;
    }

    private int executeDbUpdate() {
        FileLog.logInfo(TAG, "exeDbUpdate");
        if (dataPacker == null) {
            return ResultCode.SUCC.toInt();
        }
        long currentTime = System.currentTimeMillis();
        int ret = addCallLogs(dataPacker.getContacts(), dataPacker.getContactIds());
        mCalllogInsertToDbTimeCost += System.currentTimeMillis() - currentTime;
        // dataPacker is cleared whether or not the insert succeeded, so a later flush does not
        // write these entries again.
        dataPacker.clear();
        if (ret == ResultCode.EXE_DB_ERROR.toInt()) {
            return ResultCode.EXE_DB_ERROR.toInt();
        }
        return ResultCode.SUCC.toInt();
    }

    /**
     * dao.add fills fileList and tccCodes with one result per entity; tccCodes is sized to the
     * batch before the call.
     */
    private int addCallLogs(List<BackupItem> entityList, List<Integer> idList) {
        FileLog.logInfo(TAG, "exeAdd()");
        if (entityList == null || entityList.size() == 0) {
            return ResultCode.SUCC.toInt();
        }
        initDao();
        int batch = entityList.size();
        ArrayList<String> fileList = new ArrayList<String>();
        int[] tccCodes = new int[batch];
        if (!dao.add(entityList, fileList, tccCodes)) {
            return ResultCode.EXE_DB_ERROR.toInt();
        }
        buildUpdateItems(fileList, idList, tccCodes, 1);
        notifyListener(5, 4, batch, batch, null);
        return ResultCode.SUCC.toInt();
    }

    /**
     * Pairs the i-th file path with the i-th ID, stored in the file-size field, and the i-th code.
     * fileList drives the loop, so idList and tccCodes must be at least as long. For example,
     * codes [TCC_ERR_NONE, anything else] give statuses 1 and 2.
     */
    private void buildUpdateItems(List<String> fileList, List<Integer> idList, int[] tccCodes,
                                  int taskId) {
        if (pendingUpdates == null) {
            pendingUpdates = new ArrayList<UploadRecord>();
        }
        int itemCount = fileList.size();
        for (int i = 0; i < itemCount; i++) {
            UploadRecord item = new UploadRecord();
            item.setTaskId(taskId);
            item.setFilePath(fileList.get(i));
            item.setFileSize(idList.get(i).intValue());
            if (tccCodes[i] == TccErrorCode.TCC_ERR_NONE.toInt()) {
                item.setStatus(1);
            } else {
                item.setStatus(2);
            }
            pendingUpdates.add(item);
        }
    }

    private DataPacket packPendingUpdates() {
        if (pendingUpdates == null || pendingUpdates.size() == 0) {
            dataStatus = DataStatus.DATA_STATUS_END;
            return null;
        }
        if (dataPacker == null) {
            dataPacker = new ContactPackage();
        }
        DataPacket pack = dataPacker.packEntities(pendingUpdates);
        // Cleared after packing, so each result is sent only once.
        pendingUpdates.clear();
        return pack;
    }

    private void setErrorCode2(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public SyncCounter getCounter() {
        // The after-count is read fresh from the DAO on every call; the counter stays null until a
        // query has run.
        if (callLogStat != null) {
            callLogStat.setLocalCountAfter(queryCallLogNumber());
            callLogStat.setAddSuccCount(callLogStat.getLocalCountBefore() - callLogStat.getLocalCountAfter());
        }
        return callLogStat;
    }

    private int queryCallLogNumber() {
        initDao();
        return dao.queryNumber();
    }

    /**
     * Copies the IDs position by position; null entries stay null in the array.
     */
    private String[] toStringArray(List<String> mCalllogIDs2) {
        if (mCalllogIDs2 == null) {
            return null;
        }
        int size = mCalllogIDs2.size();
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            if (mCalllogIDs2.get(i) != null) {
                array[i] = mCalllogIDs2.get(i);
            }
        }
        return array;
    }

    @Override
    public void setSyncState(SyncState state) {
        return;
    }

}
