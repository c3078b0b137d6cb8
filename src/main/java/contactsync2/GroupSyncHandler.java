/*
 * Synchronizes contact groups between the device's group store and a sync server. For upload,
 * getData2 builds a queue of add, modify and delete changes once per session, by a full scan in
 * slow sync or by comparing local groups with the stored metadata cache in fast sync, and then
 * drains it in batches. Metadata for the uploaded changes is staged in groupCache and merged into
 * cacheStore only when checkWriteBack reads the server's per-item results. For download,
 * writeBack2 applies adds, then modifies, then deletes to the local store and records one
 * UploadRecord per change in outputItems, which getPackedChanges later packs and clears.
 * setSyncState must run before a fast sync, because the fast-sync paths read cacheStore without a
 * null check.
 */
package contactsync2;

import android.content.Context;

import app.sync.payload.DataPacket;

import com.tencent.belnonor.dao.contact.ContactGroupDaoFactory;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.transfer.RecordStore;
import app.transfer.RecordStore.KeyValue;
import app.sync.pack.PackageModel;
import app.data2.UploadRecord;
import sdk.transfer.data.DataController;
import sdk.transfer.data.DataController.DataStatus;
import sdk.transfer.data.SyncState;
import sms.sync.model.ChangeResponse;
import sms.sync.model.EntityChange;
import sms.sync.model.EntityMeta;
import sms.sync.model.SyncCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class GroupSyncHandler extends BaseDataCtrl {
	
	private static final String TAG = "e";
	
	/**
	 * POST after setup; becomes END once the upload queue is drained, when there is nothing to
	 * upload, or when no output is left to pack.
	 */
	private DataStatus dataStatus;
	private RecordStore contactDao = null;
	private Map<String, List<EntityChange>> groupOpMap = null;
	/**
	 * Metadata staged for each uploaded change, keyed by local group id, and merged into
	 * cacheStore only after the server confirms the change.
	 */
	private Map<String, EntityMeta> groupCache = null;
	/**
	 * Shared packer that also holds the unpacked add, update and delete lists and the server
	 * result map between calls, so handleOpResult depends on the instance used earlier in the
	 * session.
	 */
	private PackageModel updateListBuilder = null;
	private SyncState cacheStore = null;
	/**
	 * Null means changes have not been collected yet; a non-null queue, even an empty one, stops
	 * collectGroupChanges from scanning again.
	 */
	private Queue<EntityChange> pendingOps = null;
	/**
	 * Per-change results of applying downloaded records, emptied each time they are packed.
	 */
	private List<UploadRecord> outputItems = null;
	private final int pendingCount = 0;
	private SyncCounter syncStats;
	private String accountId = null;
	/**
	 * New groups skipped in fast sync because they have no members; getCounter subtracts this from
	 * the counts and then resets it to zero.
	 */
	private int illegalGroupCount = 0;
	
    /**
     * The account id is kept so that a ContactMapSyncer can be created later when no sync state is
     * supplied.
     */
    public GroupSyncHandler(String accountId, Context context)
    {
        setStatus(2);
        this.accountId = accountId;
        setContext(context);
    }
    
	@Override
	public void setup(int dataType, int count, byte[] bytesFromClientCore,
			Context context) {
		super.setup(dataType, count, bytesFromClientCore, context);
		dataStatus = DataStatus.DATA_STATUS_POST;
	}
	
	/**
	 * Moves up to limit changes from the queue into one batch. For example, with 5 changes queued
	 * and a limit of 2, the calls return batches of 2, 2 and 1, and the third call also sets END.
	 * An empty or missing queue returns null and sets END.
	 */
	@Override
	public byte[] getData2(int limit) {
		collectGroupChanges();
		if (pendingOps == null || pendingOps.size() <= 0) {
			dataStatus = DataStatus.DATA_STATUS_END;
            return null;
		}
		
		ArrayList<EntityChange> buffer = new ArrayList<EntityChange>();
		for(int i = 0; i < limit; i++){
            if(pendingOps.peek() != null)
            	buffer.add(pendingOps.poll());
            else
            	break;
        }
		
		// Checked after polling, so the last batch is still returned even though the status
		// already reads END.
		if (pendingOps.peek() == null) {
			dataStatus = DataStatus.DATA_STATUS_END;
		}
		return encodeDataList(buildUpdatePackage(buffer));
	}
	
	
	@Override
	public byte[] getPackedChanges() {
		DataPacket dlist = buildOutputPackage();
		return encodeDataList(dlist);
	}

	/**
	 * A packet that decodes to null counts as success, since there is nothing to apply.
	 */
	@Override
	public int writeBack2(byte[] bytesFromSyncServer) {
		FileLog.logInfo(TAG, "writeBack()");
		DataPacket dlist = decodeDataList(bytesFromSyncServer);
		if (dlist == null) {
			return DataController.ResultCode.SUCC.toInt();
		}
		return applyUpdatePackage(dlist);
	}

	/**
	 * Handles the server's answer to an upload and merges the staged groupCache entries into the
	 * stored cache.
	 */
	@Override
	public int checkWriteBack(byte[] bytesFromSyncServer) {
		if (bytesFromSyncServer == null) {
			return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
		}
		return handleOpResult(decodeDataList(bytesFromSyncServer));
	}
	
	@Override
	public DataStatus getStatus() {
		return dataStatus;
	}
	
	// 1.生成待上传的分组数据
	private void collectGroupChanges() {
		FileLog.logInfo(TAG, "catchGroup()");
		if (pendingOps == null) {
			if (isFastSync()) {
				collectFastSync();
			} else {
				collectSlowSync();
			}
		}
	}
	
	// 全量同步
	private void collectSlowSync() {
		FileLog.logInfo("groupFilter", " handleSlowSync");
		
		ensureContactDao();
		
		List<VCardMeta> vcards = contactDao.getRecords();
		List<ContactGroup> groups = contactDao.filterRecords(vcards);
		
		if (syncStats == null) {
			syncStats = new SyncCounter();
		}
		if (vcards != null) {
			syncStats.setLocalCountBefore(vcards.size());
		}
		
		if (groups == null || groups.size() <= 0) {
			dataStatus = DataStatus.DATA_STATUS_END;
			return;
		}
		
		if (pendingOps == null) {
			pendingOps = new LinkedList<EntityChange>();
		}
		for (ContactGroup item : groups) {
			String id = item.getId();
			String name = item.getName();
			ArrayList<String>list = (ArrayList<String>)item.getMembers();
			if(list == null || list.size() == 0){
				FileLog.logInfo("groupFilter", " group name : " + name + " group Id : " + id + Integer.toString(illegalGroupCount));
				continue;
			}
			if(id != null && name != null){
				EntityChange gc = new EntityChange();
				gc.type = EntityChange.ChangeType.ADD;
				gc.key = id;
				gc.name = name;
				gc.values = list;
				gc.detail = item.getNote();
				gc.groupKey = item.getRemark();
				pendingOps.offer(gc);
				recordCacheEntry(gc.key, 0, gc.name, gc.getChecksum(), gc.type);
			}
		}
	}
	
	// 增量同步
	private void collectFastSync() {
		FileLog.logInfo("groupFilter", " handleFastSync");
		Map<String, EntityMeta> cache = cacheStore.getMetaMap();
		// An empty cache gives no basis for comparison, so every group is uploaded as new.
		if (cache == null || cache.size() <= 0) {
			FileLog.logInfo(TAG, "handleFastSync() map size = null or 0");
			collectSlowSync();
			return;
		}
		
		ensureContactDao();
		
		if (pendingOps == null) {
			pendingOps = new LinkedList<EntityChange>();
		}
		Map<String, Boolean> retainIDs = new HashMap<String, Boolean>();
		List<VCardMeta> vcards = contactDao.getRecords();
		List<ContactGroup> groups = contactDao.filterRecords(vcards);
		
		if (syncStats == null) {
			syncStats = new SyncCounter();
		}
		if (vcards != null) {
			syncStats.setLocalCountBefore(vcards.size());
		}
		
		// With no local groups, every cached entry turns into a DEL.
		if (groups == null || groups.size() <= 0) {
			addDeletions(retainIDs, cache);
			return;
		}

		illegalGroupCount = 0;
		FileLog.logInfo(TAG, "handleFastSync() group size = " + groups.size());
		for (ContactGroup item : groups) {
			// The id is marked as kept before the null check, so a group with a null name still
			// prevents its own deletion.
			retainIDs.put(item.getId(), true);
			
			EntityChange gc = new EntityChange();
			String id = item.getId();
			String name = item.getName();
			List<String> values = item.getMembers();
			if(id == null || name == null){
				continue;
			}
			gc.key = id;
			gc.name = name;
			gc.detail = item.getNote();
			gc.groupKey = item.getRemark();
			if(values != null){
				gc.values = (ArrayList<String>)values;
			}
			EntityMeta meta = cache.get(gc.key);

			// 本地新增,需要判断联系人个数是否大于0，大于0才会上传，否则不处理
			if (meta == null) {

				// A new group with no members is not uploaded and is counted in illegalGroupCount.
				if (values == null || values.size() == 0){ 
					illegalGroupCount++;
					FileLog.logInfo("groupFilter", "add  group name : " + name + " group Id : " + id + " IllegalGroupCnt : " + Integer.toString(illegalGroupCount));
					continue;
				}
				gc.type = EntityChange.ChangeType.ADD;
				pendingOps.offer(gc);
				
				recordCacheEntry(gc.key, 0, gc.name, gc.getChecksum(), gc.type);

				continue;
			}

			long crc = gc.getChecksum();
			// meta.time holds the checksum of name and members, not a timestamp; equal checksums
			// queue nothing.
			if (meta.time != crc) // 修改
			{
				gc.version = meta.count;
				gc.type = EntityChange.ChangeType.MDF;
				pendingOps.offer(gc);
				recordCacheEntry(gc.key, meta.count, gc.name, gc.getChecksum(), gc.type);
			}
		}
		
		addDeletions(retainIDs, cache);
	}

	/**
	 * The cached EntityMeta stores the group id in name and the group name in number, so a DEL
	 * takes its key and name from those fields. DELs are not staged in groupCache.
	 */
	private void addDeletions(Map<String, Boolean> retainIDs, Map<String, EntityMeta> cache) {
		for (Map.Entry<String, EntityMeta> e : cache.entrySet()) {
			String key = e.getKey();
			EntityMeta meta = e.getValue();
			if (retainIDs != null && retainIDs.get(key) != null) {
				continue;
			}
			EntityChange dc = new EntityChange();
			dc.type = EntityChange.ChangeType.DEL;
			dc.key = meta.name;
			dc.version = meta.count;
			dc.name = meta.number;
			pendingOps.offer(dc);
		}
	}
	
	/**
	 * The parameters map onto EntityMeta as id to name, group name to number and checksum to time.
	 * Only MDF and DEL keep a version; for an ADD, count stays at its default until the server
	 * result fills it in. A later entry for the same id replaces an earlier one.
	 */
	private void recordCacheEntry(String name, int count, String number, long time, EntityChange.ChangeType type) {
		EntityMeta m = new EntityMeta();
		m.name = name;
		m.time = time;
		m.number = number;
		if (type == EntityChange.ChangeType.MDF || type == EntityChange.ChangeType.DEL) {
			m.count = count;
		}
		if (groupCache == null) {
			groupCache = new HashMap<String, EntityMeta>();
		}
		groupCache.put(m.name, m);
	}

	// 生成上传文件
	private DataPacket buildUpdatePackage(ArrayList<EntityChange> eList) {
		if (updateListBuilder == null) {
			updateListBuilder = new PackageModel();
		}
		return updateListBuilder.packRecords(eList);
	}
	
	// 应用下载数据
	private int applyUpdatePackage(DataPacket dlist) {
		if (updateListBuilder == null) {
			updateListBuilder = new PackageModel();
		}

		int ret = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
		try {
			ret = updateListBuilder.unpackRecords(dlist);
		} catch (Exception e) {
			FileLog.logInfo(TAG, "generateUpdateList() e = " + e.toString());
		}
		
		if (ret != DataController.ResultCode.SUCC.toInt()) {
			return ret;
		}
		
		executeAdds(updateListBuilder.getAddedRecords());
		executeModifies(updateListBuilder.getUpdatedRecords());
		executeDeletes(updateListBuilder.getDeletedRecords());

		return DataController.ResultCode.SUCC.toInt();
	}
	
	private void ensureContactDao() {
		if(contactDao == null){
			contactDao = SYSContactGroupDao.getInstance(AppContext.context);
		}
	}
	
	/**
	 * Linear scan that returns the first cached entry whose stored group name equals the given
	 * name; a null name finds nothing.
	 */
	private EntityMeta findCachedByName(Map<String, EntityMeta> cache, String name) {
		for (EntityMeta meta : cache.values()) {
			if (meta != null && name != null && name.equals(meta.number)) {
				return meta;
			}
		}
		return null;
	}
	
	// 新增
	private void executeAdds(List<EntityChange> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		FileLog.logInfo(TAG, "exeAdd() mGroupAddList size = " + list.size());
		// 对于变更数要验证
		if (isFastSync()) {
			Map<String, EntityMeta> cache = cacheStore.getMetaMap();
			if (cache != null && cache.size() > 0) {
				FileLog.logInfo(TAG, "exeAdd() map size = " + cache.size());
				ArrayList<EntityChange> FailedList = new ArrayList<EntityChange>();
				int total = list.size();
				// Iterates backwards so remove(i) never shifts an index still to be visited.
				for (int i = total - 1; i >= 0; i--) {					
					EntityChange ge = list.get(i);
					EntityMeta ls = findCachedByName(cache, ge.name);
					// 本地已存在且相同，表示已经成功添加到本地
					if (ls != null && ls.time == ge.getChecksum()) {
						FailedList.add(list.get(i));
						list.remove(i);
					}
				}
				appendOutput(FailedList, true, 1, null);
			}
		}

		if (list.size() <= 0) {
			// 通知更新数据
			notifyListener(2, 4, 0, 1, null);
			return;
		}
		
		ensureContactDao();
		
		List<ContactGroup> aList = new ArrayList<ContactGroup>();
		int total = list.size();
		List<String> addIDs = new ArrayList<String>();
		List<KeyValue> remarkPairs = new ArrayList<KeyValue>();
		EntityChange vn = null;
		
		// The backward loop with add(0, ...) keeps addIDs and remarkPairs in the same order as the
		// surviving entries of list, so index i refers to the same change in all three.
		for (int i = total - 1; i >= 0; i--) {
			vn = list.get(i);
			if (vn == null || vn.name == null) {
				list.remove(i);
			} else {
				addIDs.add(0, vn.name);
				KeyValue pair = lookupGroupInfo(vn);
				remarkPairs.add(0, pair);
			}
		}
			
		List<String> outputIDs = new ArrayList<String>();
		boolean result = contactDao.updateRecords(addIDs, outputIDs, remarkPairs);
		if (!result) {
			FileLog.logInfo(TAG, "exeAdd() false");
			return;
		}
		
		// The ids must pair one to one with the names. Otherwise it stops here, and nothing is
		// recorded and no listener is notified.
		if (addIDs.size() != outputIDs.size()) {
			return;
		}
		
		total = addIDs.size();
		for (int i = 0; i < total; i++) {
			EntityChange GroupChang = list.get(i);
			if (GroupChang == null || GroupChang.name == null) {
				continue;
			}

			// A null id skips that change, and its key stays as received.
			if (outputIDs.get(i) == null) {
				continue;
			}
			GroupChang.key = outputIDs.get(i);
			ContactGroup item = new ContactGroup();
			item.setId(GroupChang.key);
			item.setName(GroupChang.name);
			item.setMembers(GroupChang.values); //将新增的加入到列表中
			aList.add(item);
		}	
		
		if(aList.size() != 0){
			queueChanges(list, contactDao.addRecords(aList), 1, remarkPairs);
		}
        notifyListener(2, 4, 0, 1, null);
	}
	
	/**
	 * Asks the factory for the key and value pair matching the change's detail and groupKey;
	 * appendOutput later copies it into uploadUrl and remark.
	 */
	private KeyValue lookupGroupInfo(EntityChange vn) {
        ContactGroupDaoFactory factory = ContactGroupDaoFactory.getInstance();
        return factory.findOrCreate(vn.detail, vn.groupKey);
	}

	
	// 批量修改
	private void executeModifies(List<EntityChange> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		FileLog.logInfo(TAG, "exeMdf() mGroupMdfList size = " + list.size());
		ensureContactDao();
		contactDao.reset();

		Map<String, List<String>> map = loadGroupMap();
		// With no local groups there is nothing to modify, and the changes are not recorded.
		if (map == null || map.size() == 0) {
			return;
		}
		int total = list.size();
		List<KeyValue> changedPairs = new ArrayList<KeyValue>();
		List<String> ids = null;
		List<String> names = null;
		
		List<KeyValue> pairList = new ArrayList<KeyValue>();
		
		List<ContactGroup> addGroup = null;
		List<ContactGroup> delGroup = null;
		for (int i = total - 1; i >= 0; i--) {
			EntityChange ge = list.get(i);
			if (ge == null || StringUtil.isBlank(ge.key)) {
				list.remove(i);
				continue;
			}
			
			// The key must be a decimal integer, or parseInt throws.
			String curName = contactDao.getNameAt(Integer.parseInt(ge.key));
			if (curName == null || curName.equals(ge.name)) {				
				// A null placeholder keeps pairList aligned by index with list, because the loop
				// runs backwards.
				pairList.add(0, null);
			} else {
				if (ids == null) {
					ids = new ArrayList<String>();
				}
				ids.add(ge.key);
				if (names == null) {
					names = new ArrayList<String>();
				}
				names.add(ge.name);
				
				KeyValue pair = lookupGroupInfo(ge);
				changedPairs.add(pair);
				pairList.add(0, pair);
			}

			List<String> addList = new ArrayList<String>();
			List<String> delList = new ArrayList<String>();
			List<String> origList = map.get(ge.key);
			// Fills addList and delList by comparing the incoming members with the members
			// currently stored under the same id.
			diffMembers(ge.values, origList, addList, delList);
			
			if(addList.size() != 0){
				ContactGroup item = new ContactGroup();
				item.setId(ge.key);
				item.setMembers(addList);
				if(addGroup == null){
					addGroup = new ArrayList<ContactGroup>();
				}
				addGroup.add(item);
			}
			
			if(delList.size() != 0){
				ContactGroup item = new ContactGroup();
				item.setId(ge.key);
				item.setMembers(delList);
				if(delGroup == null){
					delGroup = new ArrayList<ContactGroup>();
				}
				delGroup.add(item);
			}
		}
		
		boolean result = true;
		if (ids != null && ids.size() != 0) {
			result = contactDao.mergeRecords(ids, names, changedPairs);
			if (!result) {
				return;
			}
		}
		
		if(addGroup != null && addGroup.size() != 0){
			result = contactDao.addRecords(addGroup);
			if(!result){
				return;
			}
		}
		
		if(delGroup != null && delGroup.size() != 0){
			// The result of this call alone sets the recorded status when there are members to
			// remove.
			result = contactDao.hasRecords(delGroup);
		}
		queueChanges(list, result, 2, pairList);
	}


	// 删除
	private void executeDeletes(List<EntityChange> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		FileLog.logInfo(TAG, "exeDel size" + list.size());
		if (isFastSync()) {
			Map<String, EntityMeta> cache = cacheStore.getMetaMap();
			if (cache != null && cache.size() > 0) {
				ArrayList<EntityChange> FailList = new ArrayList<EntityChange>();
				for (int i = list.size() - 1; i >= 0; i--) {
					EntityChange ge = list.get(i);
					EntityMeta ls = cache.get(ge.key);
					// 本地不存在，表示已经删除
					if (ls == null) {
						FailList.add(list.get(i));
						list.remove(i);
					}
				}
				appendOutput(FailList, true, 3, null);
			}
		}
		
		if (list.size() == 0) {
			return;
		}
		
		ensureContactDao();

		FileLog.logInfo(TAG, "exeDel() mGroupDelList size = " + list.size());
		List<String> delIDList = new ArrayList<String>();
		List<ContactGroup> delGroupList = new ArrayList<ContactGroup>();
		for (int i = list.size() - 1; i >= 0; i--) {
			EntityChange ge = list.get(i);
			if (ge == null || StringUtil.isBlank(ge.key)) {
				list.remove(i);
				continue;
			}
			delIDList.add(ge.key);
			
			ContactGroup item = new ContactGroup();
			item.setId(ge.key);
			item.setMembers(ge.values);
			delGroupList.add(item);
		}
		
		//如果本地为空，那么无删除操作
		if(delGroupList.size() <= 0){
			return;
		}
		
		boolean ret = contactDao.removeRecords(delIDList);
		queueChanges(list, ret, 3, null);
	}
	
	/**
	 * Records output before refreshing the cache; an empty list does nothing.
	 */
	private void queueChanges(List<EntityChange> list, boolean ret, int op, List<KeyValue> remarkPairs) {
		if (list == null || list.size() == 0) {
			return;
		}
		appendOutput(list, ret, op, remarkPairs);
		updateCache(list, op);
	}
	
	
	/**
	 * Queries the store with one VCardMeta per change, using the numeric key as type and the name
	 * as label, and maps the groups found by id. It returns null when none are found, and a
	 * non-numeric key makes parseInt throw.
	 */
	private Map<String, ContactGroup> fetchGroupsByOps(List<EntityChange> changes) {
		List<VCardMeta> ids = new ArrayList<VCardMeta>();
		for (EntityChange item : changes) {
			if(StringUtil.isBlank(item.key)){
				continue;
			}
			VCardMeta meta = new VCardMeta();
			meta.setType(Integer.parseInt(item.key));
			meta.setLabel(item.name);
			ids.add(meta);
		}
		ensureContactDao();
		List<ContactGroup> groups = contactDao.filterRecords(ids);
		if (groups == null || groups.size() == 0) 
		{
			return null;
		}
		Map<String, ContactGroup> map = new HashMap<String, ContactGroup>();
		for (ContactGroup item : groups) {
			map.put(item.getId(), item);
		}
		return map;
	}
	
	/**
	 * Writes one UploadRecord per change, with filePath set to the key, fileSize to the version,
	 * status 1 on success or 2 on failure, and taskId to op (callers pass 1 for add, 2 for modify
	 * and 3 for delete). The remark pair at the same index is attached when present.
	 */
	private void appendOutput(List<EntityChange> list, boolean ret, int op, List<KeyValue> remarkPairs) {
		
		if (outputItems == null) {
			outputItems = new ArrayList<UploadRecord>();
		}
		for (int i = 0; i < list.size(); i++) {
			EntityChange ge = list.get(i);
			UploadRecord downloadItem = new UploadRecord();
			downloadItem.setFilePath(ge.key);
			downloadItem.setFileSize(ge.version);
		
			KeyValue pair = ContactGroupDaoFactory.getGroupAt(remarkPairs, i);
            if (pair != null) {
                downloadItem.setUploadUrl(pair.key);
                downloadItem.setRemark(pair.value);
            }
			
			if (ret) {
				downloadItem.setStatus(1);
			} else {
				downloadItem.setStatus(2);
			}
			downloadItem.setTaskId(op);
			outputItems.add(downloadItem);
		}
	}
	
	/**
	 * For deletes the cache entry is removed by id. Otherwise the group is read back from the
	 * store and its actual name and members are hashed, so the next fast sync sees no change. A
	 * change whose group is not found leaves its entry untouched, and the whole map is written
	 * back.
	 */
	private void updateCache(List<EntityChange> changes, int op) {
		
		ensureContactDao();
		Map<String, ContactGroup> groups  = fetchGroupsByOps(changes);
		
		if (cacheStore == null) {
			cacheStore = new ContactMapSyncer(accountId);
		}
		Map<String, EntityMeta> map = cacheStore.getMetaMap();
		if (map == null) {
			map = new HashMap<String, EntityMeta>();
		}

		for (EntityChange item : changes) {
			String id = item.key;
			int version = item.version;
			EntityMeta meta = null;
			if (op == 3) {
				map.remove(id);
				continue;
			}
			if (groups == null || groups.size() == 0) {
				continue;
			}
			ContactGroup group = groups.get(item.key);
			if (group == null) {
				continue;
			}
			long crc = EntityChange.computeChecksum(group.getName(), group.getMembers());
			meta = map.get(id);
			if (meta != null) {
				meta.name = id;
				meta.count = version;
				meta.number = group.getName();
				meta.time = crc;
			} else {
				meta = new EntityMeta();
				meta.name = id;
				meta.count = version;
				meta.number = group.getName();
				meta.time = crc;
				map.put(id, meta);
			}
		}
		cacheStore.setMetaMap(map);
	}
	
	/**
	 * Maps each local group id to its current member list, or returns null when the store has no
	 * groups.
	 */
	private Map<String, List<String>> loadGroupMap() 
	{
		List<VCardMeta> vcards = contactDao.getRecords();
		List<ContactGroup> groups = contactDao.filterRecords(vcards);
		if(groups == null || groups.size() == 0){
			return null;
		}
		Map<String, List<String> > map = new HashMap<String, List<String> >();
		for(ContactGroup item:groups){
			map.put(item.getId(), item.getMembers());
		}
		return map;

	}
	
	// 计算需要新增和删除的分组成员
	private void diffMembers(List<String> updates, List<String> originals, List<String> addList, List<String> delList) 
	{
		Set<String> temp = new HashSet<String>();
		
		if (originals != null && originals.size() != 0) {
			for (String num : originals) {
				temp.add(num);
			}
		}
		
		if (updates != null && updates.size() != 0) {
			for (String num : updates) {
				if (temp.add(num)) {
					addList.add(num);	
				}
				temp.remove(num);
			}
		}
		
		if (originals != null && originals.size() != 0) {
			for (String num : temp) {
				delList.add(num);
			}
		}
	}
	
	/**
	 * If anything throws, the exception is logged, the cache is not written, and the code set so
	 * far is returned.
	 */
	private int handleOpResult(DataPacket dlist) {
		int ret = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
		try{
			ret = updateListBuilder.unpackResults(dlist);
			
			Map<String, ChangeResponse> map = updateListBuilder.getResultMap();
			Map<String, EntityMeta> emap = mergeCacheResults(groupCache, map);
			cacheStore.setMetaMap(emap);
		}catch(Exception e){
			FileLog.logError(TAG, "handleOpRet(DataList dlist)" + e.toString());
		}
		return ret;
	}
	
	/**
	 * Results are keyed by local group id. An ADD takes the staged entry, sets its name to the
	 * server key and its count to the server version, and stores it. An MDF copies only the staged
	 * checksum and name onto an entry already stored, keeping its version. A DEL drops the entry.
	 */
	private Map<String, EntityMeta> mergeCacheResults(Map<String, EntityMeta> cachedMap, Map<String, ChangeResponse> results) {
		
		// Empty or missing results leave the stored cache as it is.
		if (results == null || results.size() == 0) {
			return cacheStore.getMetaMap();
		}
		
		Map<String, EntityMeta> map = cacheStore.getMetaMap();
		if (map == null) {
			map = new HashMap<String, EntityMeta>();
		}

		for (Map.Entry<String, ChangeResponse> entry : results.entrySet()) {
			String name = entry.getKey();
			ChangeResponse rp = entry.getValue();

			if (rp.op == ChangeResponse.ChangeOp.ADD) {
				if(cachedMap != null){
					EntityMeta backup = cachedMap.get(name);
					if(backup != null){
						backup.name = rp.key;
						backup.count = rp.count;	
						map.put(name, backup);
					}
				}
			} else if (rp.op == ChangeResponse.ChangeOp.MDF) 
			{
				if(cachedMap != null)
				{
					EntityMeta local = cachedMap.get(name);
					if(local != null){
						long time = local.time;
						String number = local.number;
						EntityMeta second = map.get(name);
						
						if (second != null) {
							second.time = time;
							second.number = number;	
						}
					}
				}
				
			} else if (rp.op == ChangeResponse.ChangeOp.DEL) {
				map.remove(name);
			}
		}
		return map;
	}

	/**
	 * Clears outputItems after packing, so each record is sent once; with nothing to send it
	 * returns null and sets END.
	 */
	private DataPacket buildOutputPackage() {
		if (outputItems == null || outputItems.size() == 0) {
			dataStatus = DataStatus.DATA_STATUS_END;
			return null;
		}

		if (updateListBuilder == null) {
			updateListBuilder = new PackageModel();
		}
		DataPacket dlist = updateListBuilder.packEntities(outputItems);
		outputItems.clear();
		return dlist;
	}

	@Override
	public boolean isEnd() {
		ensureContactDao();
		if (contactDao.getSize() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only drops groupOpMap; the cache and queued output are kept.
	 */
	@Override
	public int flush() {
		FileLog.logInfo(TAG, "writeBackEnd()");
		
		groupOpMap = null;

		return 0;
	}

	/**
	 * Clears per-session state so the next getData2 collects changes again; cacheStore, syncStats
	 * and illegalGroupCount are kept.
	 */
	@Override
	public void reset() {
		groupCache = null;
		updateListBuilder = null;
		pendingOps = null;
		outputItems = null;
		contactDao = null;
		groupOpMap = null;
	}
	
	@Override
	public void setSyncState(SyncState iCache) {
		if (iCache == null) {
			cacheStore = new ContactMapSyncer(accountId);
		} else {
			cacheStore = iCache;
		}
	}
	
	/**
	 * Example: localCountBefore 10, illegalGroupCount 2 and 11 records now give before 8, after 9
	 * and filtered 2. The count is then reset to zero, so a second call subtracts nothing.
	 */
	@Override
	public SyncCounter getCounter() {
		if (syncStats == null) {
			syncStats = new SyncCounter();
		}
		
		ensureContactDao();
		List<VCardMeta> vcards = contactDao.getRecords();
		if (vcards != null) {
			syncStats.setLocalCountBefore(syncStats.getLocalCountBefore() - illegalGroupCount);
			syncStats.setLocalCountAfter(vcards.size() - illegalGroupCount);
			syncStats.setFilteredCount(illegalGroupCount);
		}
		illegalGroupCount = 0;
		return syncStats;
	}
}
