/*
 * Synchronizes the device's contact groups with a server in both directions. For the outgoing
 * direction, getDataBatch builds a queue of ADD, MDF and DEL records once: it either takes local
 * groups as ADDs or compares them with the hash map held by the SyncSession. It then hands the
 * records out in packed batches of at most maxCount. For the incoming direction, writeBack2
 * applies the server's adds, then modifies, then deletes to the system group DAO; each outcome is
 * logged in packedList, which getUpdateData later packs and drains. validateBack merges the
 * server's per-operation results into the session map through cachedGroups, which recordGroup
 * fills while the outgoing queue is built.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import android.content.Context;

import app.messages.AttachmentListMessage;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.DataBackend;
import com.tencent.belnonor.sdk.contract.DataBackend.TaggedEntry;
import com.tencent.belnonor.sdk.defines.GroupInfo;
import com.tencent.qqpim.sdk.model.RecordInfo;
import com.tencent.qqpim.sdk.sync.contact.ContactGroupHelper;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.api.SyncConstants.DataStatus;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.api.SyncConstants.ResultCode;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupChangeRecord;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.RemoteGroupChange;
import com.tencent.qqpim.sdk.sync.datasync.dhw.map.PackageModel;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Contact group sync controller.
 */
public class GroupDataCtrl extends AbstractDataCtrl {

    private static final String TAG = "GroupDataCtrl";

    private final int mode = 0;

    // Prev sync/compare entry.
    private SyncSession cache = null;

    // Group data not yet sent to server.
    private Queue<GroupChangeRecord> pendingQueue = null;

    // Sync status.
    private DataStatus status;

    // Statistics block.
    private DataBlock statistics;

    /**
     * Obtained lazily by ensureGroupDao from ContextHolder.context and cleared by reset, so every
     * DAO use must go through ensureGroupDao first.
     */
    private DataBackend groupDao = null;

    private String accountId = null;

    /**
     * Holds one entry per change sent in the outgoing queue, keyed by local group id, with the
     * name, hash and (for MDF/DEL) version. mergeEntries reads it when the server's operation
     * results arrive.
     */
    private Map<String, GroupEntry> cachedGroups = null;

    private Map<String, List<GroupChangeRecord>> opsMap = null;

    /**
     * Accumulates one SyncTaskInfo per locally applied server change. takePacked builds a package
     * from it and clears it.
     */
    private List<SyncTaskInfo> packedList = null;

    /**
     * Created on first use by packList, applyUpdates or takePacked. applyOpResults and the list
     * getters used in applyUpdates rely on it already existing.
     */
    private PackageModel packer = null;

    /**
     * The account id is kept so that a MapDataCtrl can be created as the session cache when none
     * is supplied.
     */
    public GroupDataCtrl(String mUserAccount) {
        setStage(2);
        this.accountId = mUserAccount;
    }

    /**
     * Every sync starts in POST status. getDataBatch and takePacked switch it to END once they
     * have nothing more to return.
     */
    @Override
    public void initContext(int localSeq, int remoteSeq, byte[] sessionKey, Context context) {
        super.initContext(localSeq, remoteSeq, sessionKey, context);
        status = DataStatus.DATA_STATUS_POST;
    }

    /**
     * Example: with 5 queued records and maxCount 3, the first call returns 3 records and the
     * status stays POST; the second returns 2 and sets END; a third finds the queue empty and
     * returns null.
     */
    @Override
    public byte[] getDataBatch(int maxCount) {
        // Return serialized batch of contact group changes (add/mod/del).

		/*
		 * Step 1. Prepare candidate group list.
		 */
        catchGroup();
		
		/*
		 * Step 2. Pop some groups out of candidate queue.
		 */
        byte[] retByte = null;
        // A null queue means catchGroup found no local groups, because loadAllGroups returns
        // before creating the queue in that case.
        if (null == pendingQueue || 0 == pendingQueue.size()) {
            status = DataStatus.DATA_STATUS_END;
            retByte = null;
        } else {
			/*
			 * Step 3. Generate data buffer.
			 */
            ArrayList<GroupChangeRecord> tempList = new ArrayList<GroupChangeRecord>();
            // The loop stops at maxCount or when the queue runs dry, whichever comes first. With
            // maxCount 0 nothing is taken, and an empty list is still packed.
            for (int i = 0;
                 (i < maxCount) && (null != pendingQueue.peek());
                 i++) {
                tempList.add(pendingQueue.poll());
            }
            // END is set as soon as the last record has been taken, so the caller can stop without
            // making an extra call that returns null.
            if (null == pendingQueue.peek()) {
                status = DataStatus.DATA_STATUS_END;
            }
            // The packer is created on first use. Its output is then serialized by encodeDataList
            // from the base class.
            AttachmentListMessage list = packList(tempList);
            retByte = encodeDataList(list);
        }

		/*
		 * Step 4. Done.
		 */
        return retByte;
    }

    /**
     * Returns the outcomes recorded while applying server data and empties the buffer. A second
     * call with nothing recorded encodes null and sets the status to END.
     */
    @Override
    public byte[] getUpdateData() {
        return encodeDataList(takePacked());
    }

    /**
     * Only a successful unpack leads to local changes. The result code from applyUpdates is passed
     * back unchanged.
     */
    @Override
    public int writeBack2(byte[] backData) {
        // Apply server-fetched data to local DB.
        Logger.i(TAG, "writeBack()");
        int resultCode = ResultCode.SUCC.getCode();

		/*
		 * Step 1. Unpack fetched buffer.
		 */
        AttachmentListMessage tempList = decodeDataList(backData);
        // A buffer that does not decode is treated as having nothing to apply and reported as
        // success, not as an unpack error.
        if (null == tempList) {
            return ResultCode.SUCC.getCode();
        }

		/*
		 * Step 2. Run actual operations.
		 */
        resultCode = applyUpdates(tempList);

        return resultCode;
    }

    /**
     * Reports finished when the DAO's sync count is positive. The answer depends only on the DAO,
     * not on this controller's queue or status.
     */
    @Override
    public boolean isFinished() {
        ensureGroupDao();
        return (groupDao.getSyncCount() > 0);
    }

    /**
     * Only the operation map is dropped here. The packed results and the session map stay in place
     * for getUpdateData.
     */
    @Override
    public int finishWrite() {
        Logger.i(TAG, "writeBackEnd()");
        opsMap = null;
        return 0;
    }

    /**
     * Status, statistics and the session cache are left untouched. The next getDataBatch call
     * rebuilds the queue because pendingQueue is null again.
     */
    @Override
    public void reset() {
        // Clear all state.
        this.cachedGroups = null;
        this.packer = null;
        this.pendingQueue = null;
        this.packedList = null;
        this.groupDao = null;
        this.opsMap = null;
    }

    /**
     * A null buffer is rejected as an unpack error before decoding. Otherwise the decoded list,
     * which may be null, goes to applyOpResults.
     */
    @Override
    public int validateBack(byte[] backData) {
        if (null == backData) {
            return ResultCode.UNPACKAGE_ERROR.getCode();
        }
        AttachmentListMessage list = decodeDataList(backData);
        return applyOpResults(list);
    }

    @Override
    public DataStatus getStatus() {
        return status;
    }

    /**
     * When no session is given, a fresh MapDataCtrl for this account is used. Its update map
     * starts out missing or empty, which makes the next outgoing pass push every group as ADD.
     */
    @Override
    public void setSyncState(SyncSession cache) {
        if (null == cache) {
            cache = new MapDataCtrl(accountId);
        }
        this.cache = cache;
    }

    /**
     * The statistics block is created on first use and shared with loadAllGroups and
     * handleFastSync3, which set the total count. Here only the sync count is refreshed, from the
     * number of local group records.
     */
    @Override
    public DataBlock getCounter() {
        if (null == statistics) {
            statistics = new DataBlock();
        }
        ensureGroupDao();
        List<RecordInfo> localGroupList = groupDao.getRecords();
        if (null != localGroupList) {
            statistics.setSyncCount(localGroupList.size());
        }
        return statistics;
    }

    /**
     * Load pending group changes (FastSync-stage-aware).
     */
    private void catchGroup() {
        // The queue is built only on the first call in a pass. Later calls just drain it, unless
        // no local groups were found and the queue was never created.
        Logger.i(TAG, "catchGroup()");
        if (null == pendingQueue) {
            if (isPostOp()) {
                // Diff local DB against the cached map.
                handleFastSync3();
            } else {
                // All rows from DB are ADD.
                loadAllGroups();
            }
        }
    }

    /**
     * Load all local groups as ADD ops into pending queue.
     */
    private void loadAllGroups() {
        // Groups with a null id or name are skipped. They are neither queued nor recorded, so they
        // do not count toward what is sent.
        ensureGroupDao();
        List<RecordInfo> localGroupList = groupDao.getRecords();
        List<GroupInfo> groupList = groupDao.convertRecords(localGroupList);
        if (null == statistics) {
            statistics = new DataBlock();
        }
        if (null != localGroupList) {
            statistics.setTotalCount(localGroupList.size());
        }
        // No local groups means nothing to send, so the pass ends without creating a queue.
        if ((null == groupList) || (0 == groupList.size())) {
            status = DataStatus.DATA_STATUS_END;
            return;
        }
        if (null == pendingQueue) {
            pendingQueue = new LinkedList<GroupChangeRecord>();
        }
        // Each remaining group becomes an ADD carrying its members, icon and type. It is also
        // recorded with version 0 so that mergeEntries can apply the server-assigned id and
        // version later.
        for (GroupInfo group : groupList) {
            String groupId = group.getGroupId();
            String groupName = group.getGroupName();
            ArrayList<String> members = (ArrayList<String>) group.getGroupMembers();
            if ((null == groupId) || (null == groupName)) {
                continue;
            }
            // Wrap into sync record.
            GroupChangeRecord item = new GroupChangeRecord();
            item.changeType = GroupChangeRecord.ChangeType.ADD;
            item.groupId = groupId;
            item.groupName = groupName;
            item.members = members;
            item.groupIcon = group.getGroupIcon();
            item.groupType = group.getGroupType();
            // The record is queued before it is recorded in cachedGroups. Both use the same
            // groupId key that the server's results refer back to.
            pendingQueue.offer(item);
            // Cache for later hash comparison.
            recordGroup(item.groupId, 0, item.groupName, item.hash(),
                        item.changeType);
        }
    }

    /**
     * FastSync: diff local DB vs cached map.
     */
    private void handleFastSync3() {
        // An empty or missing map means no earlier sync to compare against, so every local group
        // is pushed as an ADD instead of being diffed.
        Map<String, GroupEntry> map = cache.getUpdateMap();
        if ((null == map) || (0 == map.size())) {
            // Fall back to full-push when the cached map is missing.
            Logger.i(TAG, "handleFastSync() map size = null or 0");
            loadAllGroups();
            return;
        }
        Logger.i(TAG, "handleFastSync() map size = " + map.size());
        ensureGroupDao();

        if (null == pendingQueue) {
            pendingQueue = new LinkedList<GroupChangeRecord>();
        }
        // Track live group IDs; unseen cached entries become DEL.
        Map<String, Boolean> idMap = new HashMap<String, Boolean>();

        // Load all local groups from DAO.
        List<RecordInfo> localGroupList = groupDao.getRecords();
        List<GroupInfo> groupList = groupDao.convertRecords(localGroupList);
        if (null == statistics) {
            statistics = new DataBlock();
        }
        if (null != localGroupList) {
            statistics.setTotalCount(localGroupList.size());
        }
        // With no local groups, idMap stays empty, so markDeleted turns every cached entry into a
        // DEL.
        if ((null == groupList) || (0 == groupList.size())) {
            markDeleted(idMap, map);
            return;
        }
        Logger.i(TAG, "handleFastSync() group size = " + groupList.size());

        // Diff each live group against the cached map.
        for (GroupInfo group : groupList) {
            // The id is marked live before the null-name check, so a group that is skipped below
            // is still not reported as deleted.
            idMap.put(group.getGroupId(), true);

            String groupId = group.getGroupId();
            String groupName = group.getGroupName();
            List<String> members = group.getGroupMembers();
            // Records with a null id or name are neither queued nor recorded. They also never
            // produce a DEL, because their id was already marked live.
            if ((null == groupId) || (null == groupName)) {
                continue;
            }

            // Wrap into sync record.
            GroupChangeRecord item = new GroupChangeRecord();
            item.groupId = groupId;
            item.groupName = groupName;
            item.groupIcon = group.getGroupIcon();
            item.groupType = group.getGroupType();
            if (null != members) {
                ArrayList<String> nowMembers = (ArrayList<String>) members;
                item.members = nowMembers;
            }

            // Carry version from cached entry.
            GroupEntry oriEntry = map.get(item.groupId);
            // An id absent from the cached map becomes an ADD. A present id is compared by hash of
            // name and members, so a change to icon or type alone does not produce a modification.
            if (null == oriEntry) {
                // Missing from cached map: ADD.
                item.changeType = GroupChangeRecord.ChangeType.ADD;
            } else {
                // Unchanged hash: nothing to send.
                if (oriEntry.hash == item.hash()) {
                    // The hashes match, so nothing is queued or recorded for this group, and it
                    // will not appear in the server merge.
                    continue;
                }
                // The MDF carries the cached version so the server can match the group;
                // recordGroup receives that same version.
                item.version = oriEntry.version;
                item.changeType = GroupChangeRecord.ChangeType.MDF;
            }

            pendingQueue.offer(item);

			/*
			 * Record sent data in the cache map.
			 */
            recordGroup(item.groupId, (null == oriEntry) ? 0 : oriEntry.version, item.groupName,
                        item.hash(),
                        item.changeType);

        }

        // Runs after every live id has been seen. Any cached id not found locally is queued as a
        // DEL.
        markDeleted(idMap, map);
    }


    /**
     * Cached entries missing from live-ID set are DEL ops.
     */
    private void markDeleted(Map<String, Boolean> idMap,
                             Map<String, GroupEntry> map) {
        // Example: if the cached map holds ids 4 and 7 and only 4 was seen locally, one DEL is
        // queued for 7 with its cached version and name. DELs are not recorded in cachedGroups.
        for (Map.Entry<String, GroupEntry> entry : map.entrySet()) {
            String groupId = entry.getKey();
            GroupEntry groupEntry = entry.getValue();
            // A null idMap would turn every cached entry into a DEL. The callers here always pass
            // a non-null map.
            if ((null != idMap) && (null != idMap.get(groupId))) {
                // Found locally: skip.
                continue;
            }
            // Missing locally -> DEL.
            GroupChangeRecord item = new GroupChangeRecord();
            item.changeType = GroupChangeRecord.ChangeType.DEL;
            item.groupId = groupEntry.groupId;
            item.version = groupEntry.version;
            item.groupName = groupEntry.groupName;
            pendingQueue.offer(item);
        }
    }

    /**
     * Remember a sent change for merging with the server result.
     */
    private void recordGroup(String groupID, int grpSeq, String groupName,
                             long hash,
                             GroupChangeRecord.ChangeType changeType) {
        // Store name/hash for next-time diff comparison.
        GroupEntry entry = new GroupEntry();
        // The hash is computed by the caller from the record's name and members, so it matches
        // what handleFastSync3 compares on the next pass.
        entry.groupId = groupID;
        entry.hash = hash;

        entry.groupName = groupName;
        // For an ADD the version is left at its default; the server's ADD result sets it in
        // mergeEntries.
        if (changeType == GroupChangeRecord.ChangeType.MDF
            || changeType == GroupChangeRecord.ChangeType.DEL) {
            entry.version = grpSeq;
        }

        // A second record for the same id replaces the first, so each id keeps only its last sent
        // state.
        if (null == cachedGroups) {
            cachedGroups = new HashMap<String, GroupEntry>();
        }
        cachedGroups.put(groupID, entry);
    }

    /**
     * Pack pending changes into a data list.
     *
     * @param arrGroup Changes to pack.
     */
    private AttachmentListMessage packList(
            ArrayList<GroupChangeRecord> arrGroup) {
        // Lazily created and shared with the unpack and build paths, so the lists it returns
        // reflect the most recent unpack.
        if (null == packer) {
            packer = new PackageModel();
        }
        return packer.pack(arrGroup);
    }

    /**
     * Unpack returned updates and apply them.
     */
    private int applyUpdates(AttachmentListMessage arrGroup) {
        // The packer must exist here because the add, modify and delete lists are read from it
        // right after unpacking.
        if (null == packer) {
            packer = new PackageModel();
        }

		/*
		 * Step 1. Try unpack.
		 */
        int ret = ResultCode.UNPACKAGE_ERROR.getCode();
        // Any exception during unpacking is logged, and the method returns UNPACKAGE_ERROR with no
        // local changes made.
        try {
            ret = packer.unpackUpdates(arrGroup);
        } catch (Exception e) {
            Logger.i(TAG, "generateUpdateList() e = " + e.toString());
        }

        // Unless the unpack succeeds, no local group is touched.
        if (ResultCode.SUCC.getCode() != ret) {
            return ret;
        }

		/*
		 * Step 2. Sequentially do ADD/MDF/DEL actions.
		 */
        List<GroupChangeRecord> mAdd = packer.getAddList();
        List<GroupChangeRecord> mMdf = packer.getModifyList();
        List<GroupChangeRecord> mDel = packer.getDeleteList();

        // The order is fixed as adds, then modifies, then deletes. All three append to packedList,
        // so getUpdateData reports outcomes in that order. Failures inside them are recorded per
        // item rather than returned.
        executeAdd(mAdd);
        executeModify(mMdf);
        executeDelete(mDel);

        return ResultCode.SUCC.getCode();
    }

    /**
     * The DAO is fetched with the global context from ContextHolder, not the one passed to
     * initContext.
     */
    private void ensureGroupDao() {
        if (groupDao == null) {
            groupDao = SYSContactGroupDao.getInstance(ContextHolder.context);
        }
    }

    /**
     * Add server groups to the local DB.
     */
    private void executeAdd(List<GroupChangeRecord> mGroupAddList) {
        // A null or empty add list does nothing and does not call notifyListener.
        if (null == mGroupAddList) {
            return;
        }
        if (0 == mGroupAddList.size()) {
            return;
        }
        Logger.i(TAG, "exeAdd() mGroupAddList size = " + mGroupAddList.size());

        /*
         * Step 1. Move already-present ADDs from iteration list to Update
         * list.
		 */
        if (this.isPostOp()) {
            // Only when isPostOp() holds and a cached map exists are incoming ADDs checked against
            // it.
            Map<String, GroupEntry> map = cache.getUpdateMap();
            if (null != map && map.size() > 0) {
                Logger.i(TAG, "exeAdd() map size = " + map.size());
                int total = mGroupAddList.size();
                List<GroupChangeRecord> updateList = new ArrayList<GroupChangeRecord>();
                // Iterating from the end lets items be removed without shifting indices that have
                // not been visited yet. As a result, updateList is built in reverse order.
                for (int i = total - 1; i >= 0; i--) {
                    GroupChangeRecord item = mGroupAddList.get(i);
                    GroupEntry entry = map.get(item.groupId);
                    if (null != entry) {
                        // A server ADD whose id and hash match a cached entry already exists
                        // locally. It is reported as a successful add without being written again.
                        if (entry.hash == item.hash()) {
                            // Move already-present ADD to update-list.
                            updateList.add(mGroupAddList.get(i));
                            mGroupAddList.remove(i);
                        }
                    }
                }
                // This is called even when updateList is empty, which only creates packedList. No
                // entry list is passed, so these results carry no key or value.
                appendPacked(updateList, true,
                             1, null);
            }
        }

		/*
		 * Step 2. Build add-list.
		 */
        if (mGroupAddList.size() > 0) {
            ensureGroupDao();

            List<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();
            int moc = mGroupAddList.size();
            List<String> groupNames = new ArrayList<String>();
            List<TaggedEntry> entryList = new ArrayList<TaggedEntry>();
            // The backward pass removes null or nameless records. add(0, ...) keeps groupNames and
            // entryList in the same order as the remaining mGroupAddList, so index i refers to the
            // same group in all three lists.
            for (int i = moc - 1; i >= 0; i--) {
                GroupChangeRecord item = mGroupAddList.get(i);
                if (null == item || null == item.groupName) {
                    mGroupAddList.remove(i);
                } else {
                    // Each name is paired with a TaggedEntry built from the record's icon and
                    // type, at the same index.
                    groupNames.add(0, item.groupName);
                    entryList.add(0, toContactItem(item));
                }
            }
            List<String> addResult = new ArrayList<String>();
            // Call API to add groups in system DB.
            if (!groupDao.insertItems(groupNames, addResult, entryList)) {
                Logger.i(TAG, "exeAdd() false");
                return;
            }
            // A result count different from the name count would make the index pairing below
            // unreliable, so nothing further is done.
            if (groupNames.size() != addResult.size()) {
                return;
            }

            int mgc = groupNames.size();
            // Because the lists are aligned, addResult.get(i) is the local id created for
            // mGroupAddList.get(i). Example: names [A, B] and results ["12", "13"] give A the id
            // "12".
            for (int i = 0; i < mgc; i++) {
                GroupChangeRecord item = mGroupAddList.get(i);
                if ((null == item) || (null == item.groupName)
                    || (null == addResult.get(i))) {
                    continue;
                }

                // The record's groupId is overwritten with the new local id. appendPacked and
                // updateCache then report and cache the group under that id.
                item.groupId = addResult.get(i);
                // Set contact group members.

                GroupInfo addGroupInfo = new GroupInfo();
                addGroupInfo.setGroupId(item.groupId);
                addGroupInfo.setGroupName(item.groupName);
                addGroupInfo.setGroupMembers(item.members);

                addGroupInfoList.add(addGroupInfo);
            }

            // Members are written in a second DAO call. Its success decides whether the whole add
            // list is reported with status 1 or 2, even though the groups themselves were already
            // created.
            if ((null != addGroupInfoList) && (0 != addGroupInfoList.size())) {
                // Write group members.
                boolean bAdd = groupDao.insertRecords(addGroupInfoList);
                // Save add result into cache map.

                dispatchChanges(mGroupAddList, bAdd,
                                1, entryList);

            }
        }

        // Notify back add result.
        notifyListener(
                2,
                4,
                0,
                1, null);
    }

    /**
     * Wraps the record's icon and type into the entry the DAO stores with the group.
     */
    private TaggedEntry toContactItem(GroupChangeRecord item) {
        return ContactGroupHelper.getInstance().buildItem(item.groupIcon, item.groupType);
    }

    /**
     * Apply server group modifications to the local DB.
     */
    private void executeModify(List<GroupChangeRecord> mGroupMdfList) {
        if (null == mGroupMdfList) {
            return;
        }
        if (0 == mGroupMdfList.size()) {
            return;
        }
        Logger.i(TAG, "exeMdf() mGroupMdfList size = " + mGroupMdfList.size());

		/*
		 * Step 1. Build change-list.
		 */
        ensureGroupDao();
        // The DAO is flushed first so the names and members read below reflect the current
        // database.
        groupDao.flush();
        List<String> currentGroupIdList = null;
        List<String> currentNameList = null;
        List<GroupInfo> editGroupInfoList = null;
        List<GroupInfo> deleteGroupInfoList = null;
        List<TaggedEntry> entryList = new ArrayList<TaggedEntry>();
        List<TaggedEntry> entryTempList = new ArrayList<TaggedEntry>();

        int size = mGroupMdfList.size();
        // Current members of every local group, keyed by group id. If there are no local groups,
        // the method returns without recording any results.
        Map<String, List<String>> groupMap = loadGroupMembers();
        if (null == groupMap || 0 == groupMap.size()) {
            return;
        }

        // Iterates backward so records with an empty id can be removed in place. add(0, ...) on
        // entryTempList keeps it aligned with the remaining modify list.
        for (int i = size - 1; i >= 0; --i) {
            GroupChangeRecord item = mGroupMdfList.get(i);
            // Load group name from system DAO.
            if ((null == item) || (StringUtil.isEmpty(item.groupId))) {
                mGroupMdfList.remove(i);
                continue;
            }
            // The id must parse as an int to look up the stored name. A non-numeric id throws
            // NumberFormatException out of this method.
            String name = groupDao.getIdAt(Integer
                                                   .parseInt(item.groupId));

            // Add name if changed.
            if ((null != name) && !name.equals(item.groupName)) {
                // Only groups whose stored name differs from the server's are renamed. The id,
                // name and entry lists stay parallel for updateItems.
                if (null == currentGroupIdList) {
                    currentGroupIdList = new ArrayList<String>();
                }

                // Add group ID
                currentGroupIdList.add(item.groupId);

                if (null == currentNameList) {
                    currentNameList = new ArrayList<String>();
                }
                currentNameList.add(item.groupName);
                TaggedEntry e = toContactItem(item);
                entryList.add(e);
                // Keep entries in the order of the modify list.
                entryTempList.add(0, e);
            } else {
                // A null placeholder keeps entryTempList index-aligned with mGroupMdfList, so
                // appendPacked attaches no key or value to groups whose name did not change.
                entryTempList.add(0, null);
            }

			/*
			 * Maintain edit and delete sets for incremental update.
			 */
            List<String> addList = new ArrayList<String>();
            // The server's member list is compared with the local one. Members only on the server
            // side go to addList, and those only on the local side go to remList.
            List<String> remList = new ArrayList<String>();
            // groupMap.get may return null for a group missing locally. diffLists then treats
            // every server member as an addition.
            diffLists(item.members, groupMap.get(item.groupId), addList,
                      remList);

            if (null != addList && 0 != addList.size()) {
                GroupInfo editGroupInfo = new GroupInfo();
                editGroupInfo.setGroupId(item.groupId);
                editGroupInfo.setGroupMembers(addList);

                // Make sure set is not null.
                if (null == editGroupInfoList) {
                    editGroupInfoList = new ArrayList<GroupInfo>();
                }
                editGroupInfoList.add(editGroupInfo);
            }

            if (null != remList && 0 != remList.size()) {
                GroupInfo deleteGroupInfo = new GroupInfo();
                deleteGroupInfo.setGroupId(item.groupId);

                deleteGroupInfo.setGroupMembers(remList);
                // Make sure set is not null.
                if (null == deleteGroupInfoList) {
                    deleteGroupInfoList = new ArrayList<GroupInfo>();
                }
                deleteGroupInfoList.add(deleteGroupInfo);
            }
        }

        // If no rename or member change is needed, bRet stays true and every record is reported as
        // a successful modification.
        boolean bRet = true;
        // Modify group name.
        if ((null != currentGroupIdList) && (0 != currentGroupIdList.size())) {
            // If the rename fails, the method returns before any member change and records no
            // results for this batch.
            bRet = groupDao.updateItems(currentGroupIdList,
                                                          currentNameList, entryList);
            if (!bRet) {
                return;
            }
        }

		/*
		 * Step 2. Incremental update group members.
		 */
        if (null != editGroupInfoList && 0 != editGroupInfoList.size()) {
            // If adding members fails, the removals are skipped and no results are recorded.
            bRet = groupDao.insertRecords(editGroupInfoList);
            if (!bRet) {
                return;
            }
        }
        // A failed member removal does not stop the method; it sets bRet to false, and the whole
        // batch is recorded as failed.
        if (null != deleteGroupInfoList && 0 != deleteGroupInfoList.size()) {
            bRet = groupDao.deleteRecords(deleteGroupInfoList);
        }

		/*
		 * Step 3. Save results.
		 */
        dispatchChanges(mGroupMdfList, bRet,
                        2, entryTempList);
    }

    /**
     * Outcomes are recorded with opick 3. In updateCache this removes the ids from the session
     * map.
     */
    private void executeDelete(List<GroupChangeRecord> mGroupDelList) {
        if (null == mGroupDelList) {
            return;
        }
        if (0 == mGroupDelList.size()) {
            return;
        }
        Logger.i(TAG, "exeDel size" + mGroupDelList.size());
        /*
		 * Step 1. Move groups missing from the cache map to the update list.
		 */
        if (this.isPostOp()) {
            // Only in the post-op case with a cached map are deletes checked against it.
            Map<String, GroupEntry> map = cache.getUpdateMap();
            if (null != map && map.size() > 0) {
                int total = mGroupDelList.size();
                List<GroupChangeRecord> updateList = new ArrayList<GroupChangeRecord>();
                // Backward iteration allows removal during the loop. updateList ends up in reverse
                // order.
                for (int i = total - 1; i >= 0; i--) {
                    GroupChangeRecord item = mGroupDelList.get(i);
                    GroupEntry entry = map.get(item.groupId);
                    // A DEL for an id the session map does not hold is reported as a successful
                    // delete without touching the database.
                    if (null == entry) {
                        // Move naturally-removed group to update list.
                        updateList.add(mGroupDelList.get(i));
                        mGroupDelList.remove(i);
                    }
                }
                // This runs even when updateList is empty. These results are not passed to
                // updateCache, so the session map does not change for them.
                appendPacked(updateList, true,
                             3, null);
            }
        }

        // If every DEL was resolved from the cache map, there is nothing left to delete locally.
        if (mGroupDelList.size() == 0) {
            return;
        }
        ensureGroupDao();
        Logger.i(TAG, "exeDel() mGroupDelList size = " + mGroupDelList.size());
		/*
		 * Step 2. Build group delete list.
		 */
        List<String> groupIdList = new ArrayList<String>();
        List<GroupInfo> deleteGroupInfoList = new ArrayList<GroupInfo>();
        // Records with an empty id are removed. groupIdList is filled in reverse list order, which
        // does not matter because deleteIds receives it as one set of ids.
        for (int i = mGroupDelList.size() - 1; i >= 0; --i) {
            GroupChangeRecord item = mGroupDelList.get(i);
            if ((null == item) || (StringUtil.isEmpty(item.groupId))) {
                mGroupDelList.remove(i);
                continue;
            }
            groupIdList.add(item.groupId);
            GroupInfo deleteGroupInfo = new GroupInfo();
            deleteGroupInfo.setGroupId(item.groupId);
            deleteGroupInfo.setGroupMembers(item.members);
            deleteGroupInfoList.add(deleteGroupInfo);
        }

        // Reaching this point with no valid records means every delete had an empty id, so nothing
        // is recorded.
        if ((null == deleteGroupInfoList) || (0 == deleteGroupInfoList.size())) {
            return;
        }
		/*
		 * Step 3. Delete groups.
		 */
        boolean bDel = groupDao.deleteIds(groupIdList);

		/*
		 * Step 4. Record results and update the cache.
		 */

        dispatchChanges(mGroupDelList, bDel,
                        3, null);
    }


    /**
     * Save operations on contact groups in a list.
     */
    private void dispatchChanges(List<GroupChangeRecord> updateList, boolean op,
                                 int opick,
                                 List<TaggedEntry> entryList) {
        // Nothing is done for an empty list, so callers may pass lists that lost every item during
        // validation.
        if ((null == updateList) || (0 == updateList.size())) {
            return;
        }
        // The outcome is recorded first. updateCache then refreshes the session map from the
        // database, even when op is false.
        appendPacked(updateList, op, opick, entryList);
        // opick tells updateCache which change type to apply: 1 add, 2 modify, 3 delete, as passed
        // by the execute methods.
        updateCache(updateList, op, opick);
    }

    /**
     * Fetch contact group info.
     */
    private Map<String, GroupInfo> fetchGroupMap(List<GroupChangeRecord> updateList) {
        // Returns null when no group could be converted. updateCache then skips caching for adds
        // and modifies.
        Map<String, GroupInfo> map = null;
        List<RecordInfo> localGroupList = new ArrayList<RecordInfo>();
        // Records with an empty id are skipped. The remaining ids must parse as ints, because they
        // are used as record indexes.
        for (GroupChangeRecord item : updateList) {
            if (StringUtil.isEmpty(item.groupId)) {
                continue;
            }

            RecordInfo recordInfo = new RecordInfo();
            // Each id becomes a RecordInfo index so that the DAO conversion can read that group's
            // current name and members.
            recordInfo.setIndex(Integer.parseInt(item.groupId));
            recordInfo.setTitle(item.groupName);
            localGroupList.add(recordInfo);
        }

        ensureGroupDao();

        // The map is keyed by the id the DAO reports back, which updateCache looks up with
        // item.groupId.
        List<GroupInfo> groupList = groupDao.convertRecords(localGroupList);
        if ((null != groupList) && (0 != groupList.size())) {
            map = new HashMap<String, GroupInfo>();
            for (GroupInfo info : groupList) {
                map.put(info.getGroupId(), info);
            }
        }
        return map;
    }

    /**
     * Save operation results into a pending packing list.
     */
    private void appendPacked(List<GroupChangeRecord> updateList, boolean op,
                              int opick,
                              List<TaggedEntry> entryList) {
        // Results from adds, modifies and deletes all go into this one list until takePacked
        // drains it.
        if (null == packedList) {
            packedList = new ArrayList<SyncTaskInfo>();
        }
        // Entries are matched by position, so entryList must be index-aligned with updateList; a
        // null list leaves key and value unset.
        int rallc = updateList.size();
        for (int i = 0; i < rallc; ++i) {
            GroupChangeRecord item = updateList.get(i);
            SyncTaskInfo sti = new SyncTaskInfo();
            sti.setName(item.groupId);
            sti.setState(item.version);
            // findItem returns the entry at index i when there is one. Its key and value become
            // the task's session key and user account.
            TaggedEntry e = ContactGroupHelper.findItem(entryList, i);
            if (null != e) {
                sti.setSessionKey(e.key);
                sti.setUserAccount(e.value);
            }
            // Status 1 marks a successful operation and 2 a failed one. Every item in the list
            // gets the same status.
            if (op) {
                sti.setStatus(1);
            } else {
                sti.setStatus(2);
            }
            // The retry count field carries the opick value 1, 2 or 3 that identifies the kind of
            // operation.
            sti.setRetryCount(opick);
            packedList.add(sti);
        }
    }

    /**
     * Save update data into cache.
     */
    private void updateCache(List<GroupChangeRecord> updateList, boolean op, int opick) {
        /*
		 * Step 1.
		 */
        ensureGroupDao();
        // The groups are read back from the database after the change, so the cached hash reflects
        // what was actually stored.
        Map<String, GroupInfo> groupMap = fetchGroupMap(updateList);

		/*
		 * Step 2.
		 */
        if (null == cache) {
            // If no session was set, a fresh MapDataCtrl for this account is created so results
            // still have somewhere to go.
            cache = new MapDataCtrl(accountId);
        }
        // Changes are made to the map the session returns, and the result is stored back at the
        // end through setUpdateMap.
        Map<String, GroupEntry> oriMap = cache.getUpdateMap();
        if (null == oriMap) {
            oriMap = new HashMap<String, GroupEntry>();
        }

		/*
		 * Step 3.
		 */
        for (GroupChangeRecord item : updateList) {
            String groupId = item.groupId;
            int groupSeq = item.version;
            // Deletes only drop the id from the map, whether or not the delete succeeded.
            if (opick == 3) {
                oriMap.remove(groupId);
                continue;
            }
            // If no group could be read back, adds and modifies leave the map unchanged.
            if ((null == groupMap) || (0 == groupMap.size())) {
                continue;
            }
            GroupInfo localGroup = groupMap.get(item.groupId);
            if (null == localGroup) {
                // Local group info lost; cannot cache.
                continue;
            }
            // The hash is computed from the stored name and members, the same inputs
            // GroupChangeRecord hashes. An unchanged group therefore matches on the next outgoing
            // diff and is not resent.
            long nowHash = GroupChangeRecord.hashOf(
                    localGroup.getGroupName(), localGroup.getGroupMembers());

            // An existing entry is updated in place; otherwise a new one is created. Either way
            // the map ends with the record's version, the stored name and the fresh hash.
            GroupEntry oldEntry = oriMap.get(groupId);

            if (null == oldEntry) {
                GroupEntry entry = new GroupEntry();
                entry.groupId = groupId;
                entry.version = groupSeq;
                entry.groupName = localGroup.getGroupName();
                entry.hash = nowHash;
                oriMap.put(groupId, entry);
            } else {
                oldEntry.groupId = groupId;
                oldEntry.version = groupSeq;
                oldEntry.groupName = localGroup.getGroupName();
                oldEntry.hash = nowHash;
            }
        }
        cache.setUpdateMap(oriMap);
    }

    /**
     * Load group members for incremental update.
     */
    private Map<String, List<String>> loadGroupMembers() {
        // Reads every local group on each call, so the cost grows with the number of groups, not
        // with the modify list.
        List<RecordInfo> localGroupList = groupDao.getRecords();
        List<GroupInfo> groupList = groupDao.convertRecords(localGroupList);
        Map<String, List<String>> groupMap = null;
        // Returns null rather than an empty map when there are no groups. executeModify checks for
        // both.
        if ((null != groupList) && (0 != groupList.size())) {
            groupMap = new HashMap<String, List<String>>();
            for (GroupInfo group : groupList) {
                groupMap.put(group.getGroupId(), group.getGroupMembers());
            }
        }
        return groupMap;
    }

    /**
     * Compute added and removed members by member-list differencing.
     */
    private void diffLists(List<String> newList, List<String> oldList,
                           List<String> res1,
                           List<String> res2) {
        // Starts as a copy of the old members. What remains after the loop is old minus new.
        Set<String> set = new HashSet<String>();
        // A null or empty old list leaves the set empty, so every new member becomes an addition
        // and no removals are reported.
        if ((null != oldList) && (0 != oldList.size())) {
            for (String i : oldList) {
                set.add(i);
            }
        }
        // Example: old [a, b] and new [b, c]. b is already in the set, so add returns false and b
        // is removed. c is newly added, recorded in res1, then removed again. The set ends as {a},
        // so res1 is [c] and res2 is [a].
        if ((null != newList) && (0 != newList.size())) {
            for (String j : newList) {
                // Accumulate add-set.
                if (set.add(j)) {
                    // Removing j right after the check means that a j which also appears in the
                    // old list never remains in the set.
                    res1.add(j);
                }
                // Remove current from set to leave only stale records.
                set.remove(j);
            }
        }
        // Leftover set is stale records.
        if ((null != oldList) && (0 != oldList.size())) {
            // Leftover old members were not in the new list, so they are reported for removal.
            for (String s : set) {
                res2.add(s);
            }
        }
    }

    /**
     * Get post-sync data into Map object of Cache object.
     */
    private int applyOpResults(AttachmentListMessage list) {
        /*
		 * Step 1. Unpack server operation result list.
		 */
        int ret = ResultCode.UNPACKAGE_ERROR.getCode();
        // The packer from the earlier outgoing packing is used to read the server's per-operation
        // results.
        try {
            // The unpack result code is returned even if the merge below throws. When the server
            // reports no changes, mergeEntries returns the cached map unchanged.
            ret = packer.unpackOpResults(list);
            // Final id mapping.
            Map<String, RemoteGroupChange> mMap = packer.getRemoteChanges();
            // Merge result data into the cache map.
            Map<String, GroupEntry> updateMap = mergeEntries(cachedGroups,
                                                    mMap);
            // Set map into cache object.
            cache.setUpdateMap(updateMap);
        } catch (Exception e) {
            Logger.e(TAG, "handleOpRet(DataList dlist)" + e.toString());
        }
        return ret;
    }

    /**
     * Merge entry map into target map.
     *
     * @param cMap Entry map from local change result.
     * @param fMap Entry map from server operation result.
     * @return Merged map.
     */
    private Map<String, GroupEntry> mergeEntries(Map<String, GroupEntry> cMap,
                                                 Map<String, RemoteGroupChange> fMap) {
        // cMap holds what was sent this pass and fMap holds the server's outcome per id. The
        // session map is updated using both.
        Map<String, GroupEntry> fLocalMap = null;
        // A null or empty server result leaves the existing map as it is.
        if ((null == fMap) || (0 == fMap.size())) {
            // The session map is returned as it is. setUpdateMap then stores it again without
            // change.
            return cache.getUpdateMap();
        }
        // Changes are written into the session's own map; a new map is used only when the session
        // has none.
        fLocalMap = cache.getUpdateMap();
        if (null == fLocalMap) {
            fLocalMap = new HashMap<String, GroupEntry>();
        }

        // Merge server results into the local map.
        for (Map.Entry<String, RemoteGroupChange> o : fMap.entrySet()) {
            String groupID = o.getKey();
            RemoteGroupChange ret = o.getValue();
            // A server ADD moves the sent entry into the session map, now carrying the server's id
            // and version but still keyed by the local id. A sent entry that is missing is
            // skipped.
            if (ret.kind == RemoteGroupChange.ChangeKind.ADD) {
                if (null != cMap) {
                    GroupEntry selfInfo = cMap.get(groupID);
                    if (null != selfInfo) {
                        // The entry's groupId field may now differ from the map key it is stored
                        // under.
                        selfInfo.groupId = ret.groupId;
                        selfInfo.version = ret.version;
                        // Because the hash was stored when the ADD was sent, the next outgoing
                        // diff finds the group unchanged unless it is edited again.
                        fLocalMap.put(groupID, selfInfo);
                    }
                }
            } else if (ret.kind == RemoteGroupChange.ChangeKind.MDF) {
                // A server MDF copies the sent hash and name onto the existing session entry and
                // keeps its version. Ids missing from the session map are ignored.
                if (null != cMap) {
                    GroupEntry selfInfo = cMap.get(groupID);
                    if (null != selfInfo) {
                        long hash = selfInfo.hash;
                        String groupName = selfInfo.groupName;
                        // No new entry is created for a modify, so an id absent from the session
                        // map stays absent.
                        GroupEntry fLocalEntry = fLocalMap.get(groupID);
                        if (null != fLocalEntry) {
                            fLocalEntry.hash = hash;
                            fLocalEntry.groupName = groupName;
                        }
                    }
                }
            } else if (ret.kind == RemoteGroupChange.ChangeKind.DEL) {
                // A server DEL drops the id whether or not this pass sent a DEL for it.
                fLocalMap.remove(groupID);
            }
        }
        return fLocalMap;
    }

    /**
     * Take unpacked OP packages.
     */
    private AttachmentListMessage takePacked() {
        // An empty buffer ends the status and returns null, which getUpdateData encodes as the
        // final response.
        if ((null == packedList) || (0 == packedList.size())) {
            status = DataStatus.DATA_STATUS_END;
            return null;
        }
        // Create the packer if needed.
        if (null == packer) {
            // The packer is created here too, because this can run before any outgoing batch was
            // packed.
            packer = new PackageModel();
        }
        // Pack and build AttachmentListMessage.
        AttachmentListMessage list = packer.buildPackage(packedList);
        // Clear temporary buffers.
        packedList.clear();
        // Return built AttachmentListMessage.
        return list;
    }
}
