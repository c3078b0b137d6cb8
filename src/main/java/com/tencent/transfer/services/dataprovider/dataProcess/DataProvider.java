/*
 * Reads entities from a ContactDao in batches, turns them into vCard-based SendData, and on the
 * receiving side parses vCards back into BackupItems, writes them through the dao and records a
 * result per item. On the reading side, init sets the batch and maximum sizes. cacheData then
 * calls getEntityData, which loads every id once and reads up to mMaxNum of them in chunks of
 * mBatchNum through readDao, filling mReadQueue. getSendEntityList drains that queue, and
 * entityList2SendData encodes the drained items. On the writing side, getIEntityList decodes,
 * exeAdd/exeUpdate write through the dao, and generalOpret appends OpretItems to mOpretList, which
 * getOpretList hands out and empties, while writeOpret tallies results sent back by the peer. The
 * instance state shared by all these calls is the status mNext, the error code, the read cursor
 * and the lazily created LocalOperateDetail counts; clear and cancel reset only the read side.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.transfer.ContactDao;

import app.transfer.BackupItem;
import app.sdk.syncengine.TccErrorCode;
import app.util5.VCardContact;

import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.dataprovider.object.EntityItem;
import com.tencent.transfer.services.dataprovider.object.OpretItem;

import app.util.TextCodec;

/**
 * All state is held in plain instance fields without any synchronization.
 */
public abstract class  DataProvider implements IDataProvider {
	
    private static final String TAG = "DataProvider";

    /**
     * Number of ids passed to one dao query; both this and mMaxNum stay 1 until init sets them.
     */
    private int mBatchNum = 1;
    /**
     * Number of ids consumed by one getEntityData call, split into queries of mBatchNum.
     */
    private int mMaxNum = 1;
    /**
     * Set by subclasses through setDao; for DATA_CONTACT it must be a SYSContactDao because
     * readDao casts it.
     */
    private ContactDao mDao;	
    /**
     * Index in mAllId of the next id to read. It only moves forward until clear() or cancel().
     */
    private int mCurrentReadId = 0;
    private IDataListener mListener;
    /**
     * Last error code; every ResultStatus built by entityList2SendData carries it next to mNext.
     */
    private int mErrorCode = 0;
    /**
     * Per-item operation results added by generalOpret and handleReceiveList and emptied by
     * getOpretList; clear and cancel leave it as is.
     */
    private List<OpretItem> mOpretList; 
    /**
     * Every entity id, fetched once on the first getEntityData call; null means not loaded yet.
     */
    private List<String> mAllId;
    /**
     * Created on the first encode or decode for the type passed at that moment and reused
     * afterwards until clear or cancel drop it.
     */
    private VCardCodec mVCard = null;
    /**
     * Entities read from the dao but not yet handed to getSendEntityList; null until the first
     * non-empty read.
     */
    private Queue<BackupItem> mReadQueue;
    /**
     * Becomes true as soon as the final chunk of ids is scheduled for reading, before that chunk
     * is actually read.
     */
    private boolean mIsDbReadEnd = false;
    /**
     * Transfer status: SUCC after init, ERROR on a read failure, END once the queue is empty after
     * the last read; null before init.
     */
    private DataStatus mNext;
    private LocalOperateDetail mLocalOperateDetail;
    
    /**
     * Running total of opret items received in writeOpret, used as the progress value of its
     * notices; nothing in this class resets it.
     */
    private int mCurrentReceiveOpretNum = 0;

    /**
     * Init the DataProvider.
     * @param batchNum the maxim entity number read from db in one query.
     * @param maxNum the maxim entity number read from db in one call.
     */
    public void init(int batchNum, int maxNum, DataTransferArgs dataTransferArgs) {
        // getEntityData relies on batchNum being positive, since each pass of its loop advances
        // the read position by at most batchNum.
        mBatchNum = batchNum;
        mMaxNum = maxNum;
        // Resetting the status lets cacheData read again after an ERROR; init does not touch the
        // read cursor or the loaded ids, which clear does.
        mNext = IDataProvider.DataStatus.DATA_STATUS_SUCC;
    }
    
    /**
     * Register the IDataListener that receives the progress notices
     * @param listener IDataListener object
     */
    public void registerListener(IDataListener listener) {
    	mListener = listener;
    }

    @Override
    public LocalOperateDetail getLocalOperateDetail() {
        // getOpreteDetail creates the same field the same way, so both getters return one shared
        // object.
        if (mLocalOperateDetail == null) {
            mLocalOperateDetail = new LocalOperateDetail();
        }
        return mLocalOperateDetail;
    }
    
    /**
     * Get maxim number manually
     * 
     * @return maxim number contacts when read from db one time
     */
    protected int getmMaxNum() {
        return mMaxNum;
    }
    
    /**
     * Get batch number manually
     * 
     * @return batch number contacts when read from db in one query
     */
    protected int getmBatchNum() {
        return mBatchNum;
    }
    
    protected void setDao(ContactDao dao) {
    	mDao = dao;
    }
    
    protected ContactDao getDao() {
    	return mDao;
    }
    
    private void setLastError(int errorCode) {
    	mErrorCode = errorCode;
    }

    /**
     * getLastError
     * @return mErrorCode
     */
    protected int getLastError() {
    	return mErrorCode;
    }
    
    /**
     * getStatus
     * @return mNext
     */
    protected DataStatus getStatus() {
    	return mNext;
    }
    
    /**
     * The last listener argument is always null here; with no listener registered the notice is
     * dropped. The what values used in this class are 0, 1, 2, 4, 10, 12 and 13.
     */
    protected void notice(DataTypeDef type, int what, int current, int total, Object obj) {
    	if (mListener != null) {
    		mListener.dataOperateProcess(type, what, current, total, obj, null);
    	}
    }

    /**
     * Refills the queue only when it is empty, so entities already queued are never replaced. Null
     * entities are dropped. A read that returns nothing is followed by the next while ids remain;
     * the queue stays null if none of them returns anything.
     */
    protected void cacheData(DataTypeDef type) {
        // Loops while the queue is empty, reading has not reached the end and no error was set, so
        // a chunk whose items are all null just leads to reading the next chunk.
        while ((mReadQueue == null || mReadQueue.size() == 0) && !isDbReadEnd()
                && mNext != IDataProvider.DataStatus.DATA_STATUS_ERROR) {
            List<BackupItem> dao = getEntityData(type);
            if (dao != null && dao.size() != 0) {
                if (mReadQueue == null) {
                    mReadQueue = new LinkedList<BackupItem>();
                }
                for (BackupItem iEntity : dao) {
                    if (iEntity != null) {
                        mReadQueue.offer(iEntity);
                    }
                }
                // The list is the fresh ArrayList built by getEntityData, so clearing it only
                // drops references.
                dao.clear();
            }
        }
    }
    
    public boolean isDbReadEnd() {
        return mIsDbReadEnd;
    }
    
    private void setIsDbReadEnd(boolean result) {
        this.mIsDbReadEnd = result;
    }

    /**
     * Read entity from DB,like sms contactts entity, with readDao(Dao,allId.sublist())
     * @param type
     * @return  entities read from Dao
     */
    public List<BackupItem> getEntityData(DataTypeDef type) {
        ContactDao dao = getDao();
        // Only the first call loads the ids and sends the start notice; later calls continue from
        // mCurrentReadId.
        if (mAllId == null) {
            if (dao != null) {
                mAllId = dao.getAllEntityId(null, false);
            }
            // No dao or no ids: sends notice 2 and sets ERROR, which also ends the cacheData loop.
            // An empty list stays stored, so a later call skips loading and takes the error branch
            // at the end.
            if (mAllId == null || mAllId.size() == 0) {
            	Logger.i(TAG, "getEntityData() mAllId == null || mAllId.size() == 0");
                notice(type, 2, 0, 0, null);
                mNext = IDataProvider.DataStatus.DATA_STATUS_ERROR;
                setLastError(IDataProvider.OperationResult.READ_DB_ALLID_NULLORZERO.toInt());
                return null;
            }
            int allSize = mAllId.size();
            Logger.i(TAG, "getEntityData() allIdSize = " + allSize);
            int contactNumByQueryNum = dao.queryNumber();
            if (allSize != contactNumByQueryNum) {
                StringBuilder sb = new StringBuilder();
                sb.append("getEntityData()").append(" error occur");
                sb.append(" allSize=").append(allSize);
                sb.append(" contactNumByQueryNum=").append(contactNumByQueryNum);
            }
            // The transfer count recorded in the detail is the total number of ids, whether or not
            // every read succeeds.
            getOpreteDetail().setTransferNum(allSize);
            notice(type, 0, 0, allSize, null);
        }
        int allSize = mAllId.size();
        int maxNum = getmMaxNum();
        int batchNum = getmBatchNum();
        List<BackupItem> data = new ArrayList<BackupItem>();
        // Example: 10 ids, maxNum 4, batchNum 3, cursor 0. remain is 6 > 4, so two queries run,
        // subList(0,3) then subList(3,4), and the cursor ends at 4. With the cursor at 8, remain 2
        // <= 4 sets the end flag and subList(8,10) is read.
        if (allSize - mCurrentReadId > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("getEntityData() remain = ").append(allSize - mCurrentReadId);
            int remain = allSize - mCurrentReadId;
            int index = mCurrentReadId;
            if (remain <= maxNum) {
                // The end flag is set before the last chunk is read, so it holds even if those
                // queries return nothing.
                setIsDbReadEnd(true);
                maxNum = remain;
            }
            int new_index = 0;
            while (maxNum > 0) {
                if (maxNum < batchNum) {
                    new_index = index + maxNum;
                } else {
                    new_index = index + batchNum;
                }
                int nSel = new_index - index;
                sb = new StringBuilder();
                sb.append("mAllId.subList(").append(index).append(", ").append(new_index).append(")");
                List<BackupItem> read = readDao(type, dao, mAllId.subList(index, new_index));
                // A null read counts the ids as consumed and skips them without a progress notice,
                // so they are never retried.
                if (read == null) {
                	Logger.i(TAG, "getEntityData read = null");
                    maxNum -= nSel;
                    mCurrentReadId += nSel;
                    index += nSel;
                    continue;
                }
                int readSize = read.size();
                Logger.i(TAG, "getEntityData read = " + readSize);
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("illegal contact number in this query ").append(readSize - read.size());
                for (BackupItem temp : read) {
                    data.add(temp);
                }
                mCurrentReadId += nSel;
                // The progress value is the index just past the chunk, for example 3 then 4 in the
                // trace above.
                notice(type, 1, new_index, allSize, null);
                index += nSel;
                maxNum -= nSel;
            }
            if (isDbReadEnd()) {
                // When the end flag is set, new_index equals allSize here, so notice 2 reports
                // completion.
                notice(type, 2, new_index, allSize, null);
            }
        } else {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("getEntityData() error : mCurrentReadId = ").append(mCurrentReadId);
            // Reached when no ids remain, for example after all of them were consumed; cacheData
            // avoids this by checking isDbReadEnd first.
            setLastError(IDataProvider.OperationResult.EXE_DB_ERROR.toInt());
            mNext = IDataProvider.DataStatus.DATA_STATUS_ERROR;
        }
        return data;
    }
    
    /**
     * Call specify dao read data
     *
     * @return if type is contact, return contact list, others return Dao aray
     */
    private List<BackupItem> readDao(DataTypeDef dataType, ContactDao dao, List<String> vars) {
        List<BackupItem> result = null;
        if (dataType == DataTypeDef.DATA_CONTACT) {
            SYSContactDao contactDao = (SYSContactDao)dao;
            List<BackupItem> read = null;
            // Contacts are queried with the filter that includes the photo md5, which setPhotoMd5
            // later reads from the photo bytes.
            BackupItem.FilterType listener = BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5;
            read = contactDao.queryBatch(vars, listener);
            result = read;
        } else {
            String var[] = vars.toArray(new String[vars.size()]);
            BackupItem entitys[] = dao.queryBatch(var);
            // An empty array is turned into null, so getEntityData treats the chunk like a failed
            // read; Arrays.asList gives a fixed-size list backed by the array.
            if (entitys != null && entitys.length != 0) {
                result = Arrays.asList(entitys);
            }
        }
        return result;
    }
    
    /**
     * Get send entity list from mReadQueue
     */
    protected List<BackupItem> getSendEntityList(int sendNum) {
        List<BackupItem> sendList = null;
        // Returns null when nothing is queued, and marks END only if the dao has no more ids to
        // read, so callers refill with cacheData first.
        if (mReadQueue == null || mReadQueue.size() == 0) {
            if (isDbReadEnd()) {
                mNext = IDataProvider.DataStatus.DATA_STATUS_END;
            }
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("mReadQueue.size() = ").append(mReadQueue.size());
        sendList = new ArrayList<BackupItem>();
        // Takes up to sendNum items and fewer when the queue runs out; a sendNum of zero or less
        // yields an empty list.
        for (int i = 0; i < sendNum; ++i) {
            if (mReadQueue.peek() == null) {
                break;
            }
            BackupItem i2 = mReadQueue.poll();
            if (i2 != null) {
                sendList.add(i2);
            }
        }
        // END is set in the same call that drains the last item, so the SendData built from this
        // batch already carries END.
        if (isDbReadEnd() && mReadQueue.peek() == null) {
            mNext = IDataProvider.DataStatus.DATA_STATUS_END;
        }
        return sendList;
    }

    /**
     * Convert BackupItem to vCard and build SendData.
     */
    protected SendData entityList2SendData(DataTypeDef type, List<BackupItem> iEntityList) {
        SendData sendData;
        // An empty batch still returns a SendData with status and error code, which is how END or
        // ERROR reaches the peer with no data.
        if (iEntityList == null || iEntityList.size() == 0) {
            sendData = new SendData();
            ResultStatus resultStatus = new ResultStatus();
            resultStatus.setStatus(getStatus());
            resultStatus.setCode(getLastError());
            sendData.setResultStatus(resultStatus);
            return sendData;
        }
        if (mVCard == null) {
            mVCard = VCardCodec.getVCard(convertType(type));
        }
        List<EntityItem> entityItemList = new ArrayList<EntityItem>();
        for (BackupItem iEntity : iEntityList) {
            if (iEntity == null) {
                continue;
            }
            EntityItem entityItem = new EntityItem();
            entityItem.setId(iEntity.getSourceId());
            if (type == DataTypeDef.DATA_CONTACT) {
                setPhotoMd5(entityItem, iEntity);
            }
            // Each item keeps its source id, so the peer can report results per id.
            entityItem.setData(mVCard.composeVcard(iEntity));
            entityItemList.add(entityItem);
        }
        DataIEntity groupBatch = new DataIEntity();
        groupBatch.setDataList(entityItemList);
        // Total is the number of loaded ids, not the number of items in this batch.
        groupBatch.setTotalNum(getAllIEntityNum());
        sendData = new SendData();
        sendData.setData(groupBatch);
        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setStatus(getStatus());
        resultStatus.setCode(getLastError());
        sendData.setResultStatus(resultStatus);
        return sendData;
    }
    
    private void setPhotoMd5(EntityItem entityItem, BackupItem iEntity) {
        // Contact entities are expected to be VCardContact here; any other class fails the cast.
        VCardContact contact = (VCardContact)iEntity;
        byte[] photo = contact.getPhoto();
        if (photo == null) {
            return;
        }
        // The photo bytes are passed through TextCodec.encode, and the result is stored as the
        // item's photo md5. A missing photo or a null result leaves the field unset.
        String photoMD5 = TextCodec.encode(photo);
        if (photoMD5 == null) {
            return;
        }
        entityItem.setPhotoMd5(photoMD5);
    }
    
    /**
     * Get idlist from entity
     * @param iEntityList entity
     * @return idList
     */
    protected List<String> getIEntityIdList(List<BackupItem> iEntityList) {
        if (iEntityList != null && iEntityList.size() != 0) {
            List<String> idList = new ArrayList<String>();
            for (BackupItem iEntity : iEntityList) {
                if (iEntity == null) {
                    // A null entity keeps a null slot, so ids stay at the same positions as their
                    // entities; null or empty input returns null.
                    idList.add(null);
                    continue;
                }
                idList.add(iEntity.getSourceId());
            }
            return idList;
        }
        return null;
    }
    
    /**
     * Convert EntityItem to BackupItem .
     * @param type DataTypeDef
     * @param entityItemList EntityItem list
     * @return BackupItem list
     */
    protected List<BackupItem> getIEntityList(DataTypeDef type,
            List<EntityItem> entityItemList) {
        if (entityItemList == null || entityItemList.size() == 0) {
            return null;
        }
        if (mVCard == null) {
            mVCard = VCardCodec.getVCard(convertType(type));
        }
        List<BackupItem> iEntityList = new ArrayList<BackupItem>();
        // Null EntityItems and vCards that parse to null are skipped, so the result can be shorter
        // than the input. An exception stops parsing and returns the items parsed so far.
        try {
            for (EntityItem entityItem : entityItemList) {
                if (entityItem == null) {
                    continue;
                }
                byte[] buffer = entityItem.getData();
                BackupItem iEntity = mVCard.parseVcard(buffer);
                if (iEntity != null) {
                    iEntity.setSourceId(entityItem.getId());
                    iEntityList.add(iEntity);
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getIEntityList()").append(" e = ").append(e.toString());
        }
        return iEntityList;
    }
    
    /**
     * Execute add 
     * @param iEntityList entity list for add
     * @param idList old ids for generate opretlist
     * @param newIdList new ids for generate opretlist
     * @return execute status
     */
    protected ResultStatus exeAdd(DataTypeDef type, List<BackupItem> iEntityList,
            List<String> idList, List<String> newIdList) {
        ResultStatus ret = new ResultStatus();
        
        // idList must match iEntityList in size because generalOpret reads ids by entity index.
        // Invalid input returns ERROR_NONE without writing anything.
        if (iEntityList == null || iEntityList.size() == 0 ||
        		idList == null || idList.size() != iEntityList.size()) {
            ret.setCode(IDataProvider.OperationResult.ERROR_NONE.toInt());
            return ret;
        }
        
        try {
            // the dao fills in an error code per entity
            int size = iEntityList.size();
            Logger.i(TAG, "exeAdd() size = " + size);
            // One slot per entity; generalOpret reads each slot to decide that entity's success or
            // failure.
            int[] errNo = new int[size];
            
            ContactDao dao = getDao();
            boolean isSucc = dao.add(iEntityList, newIdList, errNo);
            Logger.i(TAG, "exeAdd() isSucc = " + isSucc);
            if (isSucc) {
                ret.setCode(IDataProvider.OperationResult.SUCC.toInt());
            } else {
                ret.setCode(IDataProvider.OperationResult.EXE_DB_ERROR.toInt());
            }
            // Results are recorded even when add reports overall failure, each from its own errNo
            // slot. The server id of each result comes from idList at the same index.
            generalOpret(newIdList, idList, errNo, OpretItem.OperateType.ADD.getCode());
        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder();
            sb.append("exeAdd()").append(" e = ").append(e.toString());
            Logger.i(TAG, "exeAdd() e = " + e.toString());
            // A throw before generalOpret records no results for this batch.
            ret.setCode(IDataProvider.OperationResult.EXE_DB_ERROR.toInt());
        }
        return ret;
    }
    
    /**
     * Execute update
     * @param iEntityList entity
     * @param oldidlist old ids
     * @return execute status
     */
    protected ResultStatus exeUpdate(DataTypeDef type,
            List<BackupItem> iEntityList,
            List<String> oldidlist) {
        ResultStatus ret = new ResultStatus();

        if (iEntityList == null || iEntityList.size() == 0 ||
        		oldidlist == null || oldidlist.size() != iEntityList.size()) {
            ret.setCode(IDataProvider.OperationResult.ERROR_NONE.toInt());
            return ret;
        }
        try {
            int size = iEntityList.size();
            Logger.i(TAG, "exeUpdate() size = " + size);
            List<String> idList = new ArrayList<String>();
            // As in exeAdd, one error slot per entity is filled by the dao.
            int[] errnolist = new int[size];
            ContactDao dao = getDao();
            boolean isSucc = dao.update(iEntityList, errnolist);
            Logger.i(TAG, "exeUpdate() isSucc = " + isSucc);
            if (!isSucc) {
                // Unlike exeAdd, an overall update failure returns before any result is recorded.
                ret.setCode(IDataProvider.OperationResult.EXE_DB_ERROR.toInt());
                return ret;
            }
            // Server ids come from oldidlist; after recording, notice 4 reports the whole batch as
            // done.
            generalOpret(idList, oldidlist, errnolist, OpretItem.OperateType.MDF.getCode());
            notice(type, 4,
            		size, size, null);
        } catch (Throwable e) {
            ret.setCode(IDataProvider.OperationResult.EXE_DB_ERROR.toInt());
            return ret;
        }
        ret.setCode(IDataProvider.OperationResult.SUCC.toInt());
        return ret;
    }
    
    private void generalOpret(List<String> newidList,
            List<String> oldidList, int[] errnolist, int optype) {
       if (mOpretList == null) {
            mOpretList = new ArrayList<OpretItem>();
        }
        // The loop length is taken from errnolist, so oldidList needs at least that many entries,
        // which the size checks in exeAdd and exeUpdate ensure.
        int size = errnolist.length;
        LocalOperateDetail detail = getLocalOperateDetail();
        for (int i = 0; i < size; ++i) {
            OpretItem opret = new OpretItem();
            opret.setOpType(optype);
            // Example: ADD with errnolist {TCC_ERR_NONE, other} gives one SUCC and one FAIL item
            // and raises addSuccCount by 1.
            if (errnolist[i] == (TccErrorCode.TCC_ERR_NONE.toInt())) {
                opret.setStatus(OpretItem.OperateStatus.SUCC.getCode());
                if (optype == OpretItem.OperateType.ADD.getCode()) {
                   detail.setAddSuccCount(detail.getAddSuccCount() + 1);
                } else if (optype == OpretItem.OperateType.MDF.getCode()) {
                	detail.setMdfSuccCount(detail.getMdfSuccCount() + 1);
                }
            } else {
                opret.setStatus(OpretItem.OperateStatus.FAIL.getCode());
            }
            opret.setServerId(oldidList.get(i));
            mOpretList.add(opret);
        }
    }
    

    protected SendData getOpretList(DataTypeDef type) {
    	SendData sendData;
        // With no results, returns a SendData that has a default ResultStatus and no data.
        if (mOpretList == null || mOpretList.size() == 0) {
            sendData = new SendData();
            sendData.setResultStatus(new ResultStatus());
            return sendData;
        }
        DataIEntity groupBatch = new DataIEntity();
        // Results are copied and the list is emptied, so each one is sent once; results recorded
        // later go out on the next call.
        List<OpretItem> temp = new ArrayList<OpretItem>();
        Iterator<OpretItem> iter = mOpretList.iterator();
        while (iter.hasNext()) {
            OpretItem opertRecord = iter.next();
            temp.add(opertRecord);
        }
        mOpretList.clear();
        groupBatch.setDataList(temp);
        sendData = new SendData();
        sendData.setData(groupBatch);
        sendData.setResultStatus(new ResultStatus());
        return sendData;
    }
    
    protected ResultStatus writeOpret(DataTypeDef type, ProviderData obj) {
        ResultStatus retStatus = new ResultStatus();
        retStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
        // Missing data at any level is answered with SUCC and changes no counts.
        if (obj == null) {
            return retStatus; 
        }
        // The payload must be a DataIEntity of OpretItems, otherwise the cast throws.
        DataIEntity groupBatch = (DataIEntity)obj.getData();
        if (groupBatch == null) {
            return retStatus; 
        }
        List<OpretItem> opretList = groupBatch.getDataList();
        if (opretList == null) {
            return retStatus; 
        }
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("opretList size = ").append(opretList.size());
        
        // Progress is the running number of received results against the total loaded ids, which
        // is 0 if no ids were loaded.
        mCurrentReceiveOpretNum += opretList.size();
        notice(type, 10,
            		mCurrentReceiveOpretNum, getAllIEntityNum(), null);
        
        LocalOperateDetail detail = getOpreteDetail();
        Iterator<OpretItem> iter = opretList.iterator();
        while (iter.hasNext()) {
            OpretItem opertRecord = iter.next();
            // Only SUCC results are counted, per type ADD, MDF or REPEAT; other types are ignored.
            if (opertRecord.getOpType() == OpretItem.OperateType.ADD.getCode()) {
                if (opertRecord.getStatus() == OpretItem.OperateStatus.SUCC.getCode()) {
                    detail.setAddSuccCount(detail.getAddSuccCount() + 1);
                }
            } else if (opertRecord.getOpType() == OpretItem.OperateType.MDF.getCode()) {
                if (opertRecord.getStatus() == OpretItem.OperateStatus.SUCC.getCode()) {
                    detail.setMdfSuccCount(detail.getMdfSuccCount() + 1);
                }
            } else if (opertRecord.getOpType() == OpretItem.OperateType.REPEAT.getCode()) {
                if (opertRecord.getStatus() == OpretItem.OperateStatus.SUCC.getCode()) {
                    detail.setRepeatNum(detail.getRepeatNum() + 1);
                }
            }
        }
        retStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
        return retStatus;
    }

    /**
     * @param repeatList to generate operateList
     */
    protected void handleReceiveList(List<String> repeatList, boolean bDelete) {
    	if (repeatList == null || repeatList.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("handleRePeatList() repeatList size = ").append(repeatList.size());
        
        LocalOperateDetail detail = getLocalOperateDetail();
        // Every id in the list counts as a repeat and is also queued as a successful ADD result
        // for getOpretList.
        detail.setRepeatNum(detail.getRepeatNum() + repeatList.size());

        if (mOpretList == null) {
            mOpretList = new ArrayList<OpretItem>();
        }
        for (String id : repeatList) {
            OpretItem opret = new OpretItem();
            opret.setOpType(OpretItem.OperateType.ADD.getCode());
            opret.setServerId(id);
            opret.setStatus(OpretItem.OperateStatus.SUCC.getCode());
            mOpretList.add(opret);
        }
    }
 
    /**
     * 
     * clear the temp data
     */
    public void clear() {
        // The next cacheData call reloads ids from the dao and starts at the first one. Status,
        // error code, results and detail are kept, and the detail is sent with notice 12.
        mAllId = null;
        mCurrentReadId = 0;
        mIsDbReadEnd = false;
        mReadQueue = null;
        mVCard = null;
        notice(getDataCtrlType(), 12,
            		0, 0, getLocalOperateDetail());
    }
    
    /**
     * 
     * cancel the temp data
     */
    public void cancel() {
    	// Resets the same read state as clear but sends notice 13.
    	mAllId = null;
        mCurrentReadId = 0;
        mIsDbReadEnd = false;
        mReadQueue = null;
        mVCard = null;
        notice(getDataCtrlType(), 13,
            		0, 0, getLocalOperateDetail());
    }
    
    /**
     * Convert DataTypeDef to vCard type int
     * @param type
     * @return vCard type int
     */
    private int convertType(DataTypeDef type) {
        // DATA_CONTACT and any type not listed fall through to 1 (VCardCodec.getVCard's numbering).
        int ret = 1;
        switch (type) {
            case DATA_SMS:
                ret = 4;
                break;
            case DATA_CALLLOG:
                ret = 16;
                break;
            case DATA_BOOKMARK:
                ret = 5;
                break;
            case DATA_CALENDAR:
            	ret = 2;
            	break;
            default:
                break;
        }
        return ret;
    }
    
    /**
     * Returns 0 before ids are loaded and after clear or cancel, so totals reported in those
     * states are 0.
     */
    private int getAllIEntityNum() {
        if (mAllId != null) {
            return mAllId.size();
        }
        return 0;
    }

    /**
     * Returns the same lazily created object as getLocalOperateDetail.
     */
    protected LocalOperateDetail getOpreteDetail() {
    	if (mLocalOperateDetail == null) {
    		mLocalOperateDetail = new LocalOperateDetail();
    	}
        return mLocalOperateDetail;
    }
    
    /**
     * clear and cancel use this type for their notices; the remaining abstract methods are left to
     * subclasses.
     */
    public abstract DataTypeDef getDataCtrlType();
    
    public abstract SendData getData(int maxNum);
      
    public abstract ResultStatus writeBack(ProviderData obj);
    
    public abstract SendData getOpretData(); 
    
    public abstract ResultStatus writeBackOpret(ProviderData obj);

}
