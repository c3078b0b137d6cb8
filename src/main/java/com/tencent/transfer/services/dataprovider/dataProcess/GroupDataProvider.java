/*
 * Reads every contact group from the DAO into a queue of GroupItem on the first getData call, then
 * hands out up to size items per call, switching the shared status to END once the queue is
 * drained after a read. getData calls catchGroup before getSendGroup so the queue is loaded, and
 * reads the status afterwards so the last batch already carries END. On the receiving side
 * writeBack drops items without a name and inserts the names through updateRecords. It then adds
 * ContactGroup records for the ids it gets back, and logs one OpretItem per remaining item while
 * counting successes in the LocalOperateDetail.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.transfer.RecordStore;

import com.tencent.belnonor.dao.object.VCardMeta;
import com.tencent.belnonor.dao.object.ContactGroup;

import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.dataprovider.object.GroupItem;
import com.tencent.transfer.services.dataprovider.object.OpretItem;

/**
 * Turns the local contact-group table into GroupItem batches for sending, and writes received
 * groups back through the contact DAO.
 */
public class GroupDataProvider implements IDataProvider {

    private static final String TAG = "ContactDataCtrl";
    private static final DataTypeDef mDataType = DataTypeDef.DATA_GROUP;
    /**
     * Set once in the constructor; both the read path (getRecords, filterRecords) and the write
     * path (updateRecords, addRecords) go through it.
     */
    private RecordStore mDao = null;

    private IDataListener mIDataListener;

    /**
     * Becomes true after the first table read, even when that read found no groups; from then on
     * an empty queue means END instead of data still to come.
     */
    private boolean isReadEnd = false;
    /**
     * Null until the first getData; catchGroup loads it and getSendGroup drains it from the head.
     */
    private Queue<GroupItem> groupQueue;
    /**
     * Starts as SUCC and is only moved to END by getSendGroup; getData copies it into each
     * SendData.
     */
    private DataStatus mStatus = DataStatus.DATA_STATUS_SUCC;
    private LocalOperateDetail mLocalOperateDetail;
    /**
     * 操作记录
     */
    private List<OpretItem> mOpretList = null;

    public GroupDataProvider(Context context) {
        super();
        mDao = SYSContactGroupDao.getInstance(context);
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public void init(int batchNum, int maxSize, DataTransferArgs obj) {
    }

    /**
     * 注册IDataListener
     */
    @Override
    public void registerListener(IDataListener listener) {
        this.mIDataListener = listener;

    }

    /**
     * 获取发送的本地数据
     */
    @Override
    public SendData getData(int size) {
        catchGroup();
        DataIEntity batch = getSendGroup(size);
        SendData sendData = new SendData();
        sendData.setData(batch);
        ResultStatus resultstatus = new ResultStatus();
        /**
         * 在这里传递结果信息给UI
         */
        resultstatus.setStatus(getStatus());
        sendData.setResultStatus(resultstatus);
        return sendData;
    }

    @Override
    public SendData getOpretData() {
        return null;
    }

    /**
     * 接收联系人分组数据
     */
    @Override
    public ResultStatus writeBack(ProviderData packet) {
        ResultStatus result = null;
        // A null packet yields ERROR without touching the DAO; otherwise the packet data is cast
        // to DataIEntity, so any other payload type throws ClassCastException.
        if (packet == null) {
            result = new ResultStatus();
            result.setStatus(DataStatus.DATA_STATUS_ERROR);
        } else {
            DataIEntity entityBatch = (DataIEntity) packet.getData();
            List<GroupItem> addList = entityBatch.getDataList();
            result = exeAdd(addList);
        }
        return result;
    }

    /**
     * 接收写回结果
     */
    @Override
    public ResultStatus writeBackOpret(ProviderData packet) {
        return null;
    }


    /**
     * 获取本地的写入结果
     */
    @Override
    public LocalOperateDetail getLocalOperateDetail() {
        // Created once and reused, so the add counters that generalOpret bumps accumulate over
        // every writeBack on this instance.
        if (null == mLocalOperateDetail) {
            mLocalOperateDetail = new LocalOperateDetail();
        }
        return mLocalOperateDetail;
    }

    @Override
    public void clear() {

    }

    /**
     * 初始化组
     */
    private void catchGroup() {

        // Reloading only when the queue is absent or drained keeps a partly sent queue from being
        // rebuilt between batches.
        if (groupQueue == null || groupQueue.size() == 0) {

            List<VCardMeta> rows = mDao.getRecords();
            // filterRecords returns ContactGroup objects for the rows; the loop below pairs
            // rows.get(i) with members.get(i), so both lists are matched by position, and a pair
            // with either side null is skipped.
            List<ContactGroup> members = mDao.filterRecords(rows);
            // When filterRecords returns null the queue is left as it was, yet isReadEnd is still
            // set, so the next getSendGroup reports END with a null batch.
            if (members != null) {
                groupQueue = new LinkedList<GroupItem>();
                int num = members.size();
                for (int i = 0; i < num; i++) {
                    VCardMeta row = rows.get(i);
                    ContactGroup member = members.get(i);
                    if (row == null || member == null) {
                        continue;
                    }
                    GroupItem entity = new GroupItem();
                    if (row.getValue() != null) {
                        entity.setAccount(row.getValue());
                    }
                    entity.setGroupName(member.getName());
                    if (member.getId() != null) {
                        // The cast requires getMembers to return an ArrayList, or a
                        // ClassCastException is thrown. Groups with a null group id are sent
                        // without a member list.
                        entity.setGroupIds((ArrayList) member.getMembers());
                    }
                    groupQueue.add(entity);
                }
            }
            isReadEnd = true;
        }
    }

    private DataIEntity getSendGroup(int size) {
        DataIEntity batch = null;
        // With nothing queued the batch is null; END is set only if a read has already happened.
        if (groupQueue == null || groupQueue.size() == 0) {
            if (isReadEnd) {
                setStatus(DataStatus.DATA_STATUS_END);
            }
            return batch;
        }
        // Example: 5 queued groups and size 2 give batches of 2, 2 and 1, and only the third call
        // sets END because the queue is then empty. A size of 0 or less moves nothing and returns
        // an empty list.
        List<GroupItem> groupEntityList = new ArrayList<GroupItem>();
        /**
         * 每次最多取size个分组
         */
        for (int i = 0; i < size; i++) {
            // Stops early when fewer than size items are left.
            if (groupQueue.peek() == null) {
                break;
            }
            GroupItem entity = groupQueue.poll();
            if (entity != null) {
                groupEntityList.add(entity);
            }
        }
        /** 判断一下结束条件 */
        if (groupQueue.peek() == null && isReadEnd) {
            setStatus(DataStatus.DATA_STATUS_END);
        }
        batch = new DataIEntity();
        batch.setDataList(groupEntityList);
        return batch;
    }


    private boolean exeAddGroupName(List<String> groupNameList, List<GroupItem> addList) {
        boolean ret = true;
        if (groupNameList == null || groupNameList.size() == 0) {
            return ret;
        }
        ArrayList<String> groupIdList = new ArrayList<String>();

        ret = mDao.updateRecords(groupNameList, groupIdList, null);

        return ret;
    }

    /**
     * 执行联系人分组添加
     *
     * @param addList 添加列表
     */
    private ResultStatus exeAdd(List<GroupItem> addList) {
        // A null or empty list returns ERROR before any DAO call and without any operation record.
        final ResultStatus result;
        if (null == addList || addList.size() == 0) {
            result = new ResultStatus();
            result.setStatus(DataStatus.DATA_STATUS_ERROR);
            return result;
        }
        new StringBuilder("exeAdd() mGroupAddList size = ").append(addList.size());

        List<ContactGroup> needAddMembers = new ArrayList<ContactGroup>();
        boolean ret;
        /**
         * 第一步过滤没名字的
         */
        int len = addList.size();
        List<String> groupNameList = new ArrayList<String>();
        // Walking backwards lets remove(i) run without shifting indices that are still to be
        // visited. This edits the packet's own entity list in place. groupNameList keeps the
        // order of addList: [A, null, C] leaves addList [A, C] and names [A, C].
        for (int i = len - 1; i >= 0; i--) {
            GroupItem entity = addList.get(i);
            if (entity == null || entity.getGroupName() == null) {
                addList.remove(i);
            } else {
                groupNameList.add(0, entity.getGroupName());
            }
        }
        // updateRecords fills this list with ids for the inserted names; the loop below reads it
        // with the same index as groupNameList, so each id is matched to a name by position and a
        // null id means that name gets no ContactGroup.
        List<String> resultIdList = new ArrayList<String>();
        // 批量插入新的分组
        ret = mDao.updateRecords(groupNameList, resultIdList, null);

        result = new ResultStatus();
        // On a failed insert no ContactGroup is added and every item is later logged as FAIL.
        if (!ret) {
            result.setStatus(DataStatus.DATA_STATUS_ERROR);
        } else {
            int groupSize = groupNameList.size();
            for (int i = 0; i < groupSize; i++) {
                // After the backward filter addList and groupNameList have the same length and
                // order, so index i refers to the same group in both lists.
                GroupItem entity = addList.get(i);
                if (entity == null || entity.getGroupName() == null
                        || resultIdList.get(i) == null) {
                    continue;
                }
                ContactGroup member = new ContactGroup();
                member.setId(resultIdList.get(i));
                member.setName(entity.getGroupName());
                // The member list received for the group is passed on unchanged, now paired with
                // its new id.
                member.setMembers(entity.getGroupIds());
                needAddMembers.add(member);
            }
            if (needAddMembers.size() != 0) {
                // ret is overwritten here, so the per-item records below follow addRecords, while
                // the returned status stays SUCC either way. When nothing needed adding, ret keeps
                // the updateRecords result.
                ret = mDao.addRecords(needAddMembers);
            }
            result.setStatus(DataStatus.DATA_STATUS_SUCC);
        }
        // Runs on the filtered addList, so nameless items get no record, and items skipped for a
        // null id are logged with the same ret as the rest.
        generalOpret(addList, ret, OpretItem.OperateType.ADD.getCode());
        return result;
    }

    /**
     * Every entity gets one record with the same status; success counters move only for ADD or
     * MDF. Example: three groups added with success true raise addSuccCount by 3 and leave
     * mdfSuccCount unchanged.
     */
    private void generalOpret(List<GroupItem> entityList, boolean success,
                              int operateType) {
        if (entityList == null || entityList.size() == 0) {
            return;
        }
        if (mOpretList == null) {
            mOpretList = new ArrayList<OpretItem>();
        }
        LocalOperateDetail detail = getLocalOperateDetail();
        int len = entityList.size();
        for (int i = 0; i < len; i++) {
            GroupItem entity = entityList.get(i);
            OpretItem record = new OpretItem();
            record.setOpType(operateType);
            if (success) {
                record.setStatus(OpretItem.OperateStatus.SUCC.getCode());
                if (operateType == OpretItem.OperateType.ADD.getCode()) {
                    detail.setAddSuccCount(detail.getAddSuccCount() + 1);
                } else if (operateType == OpretItem.OperateType.MDF.getCode()) {
                    detail.setMdfSuccCount(detail.getMdfSuccCount() + 1);
                }
            } else {
                record.setStatus(OpretItem.OperateStatus.FAIL.getCode());
            }
            // Entities are dereferenced without a null check; exeAdd, the caller here, has already
            // removed null and nameless items.
            record.setClentId(entity.getGroupName());
            mOpretList.add(record);
        }

    }


    /**
     * Read by getData after each batch is built.
     */
    public DataStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DataStatus status) {
        this.mStatus = status;
    }


    @Override
    public void cancel() {
    }
}
