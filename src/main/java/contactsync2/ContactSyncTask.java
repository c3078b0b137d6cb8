/*
 * Turns local contacts into upload operations and applies server changes to the local contact
 * store, using a per-account snapshot of what was last synced. On the upload side, getData2 reads
 * one batch of contacts when the queue is empty. A slow sync queues each contact as an add, while
 * a fast sync compares checksums and photo MD5s with the snapshot. The queued operations are then
 * polled and packed. On the download side, writeBack2 and flush unpack server changes and run
 * adds, modifies and deletes against the store, recording per-item results in opResults, which
 * getPackedChanges later packs for the server. checkWriteBack merges the server's answers with
 * changeMap back into the snapshot. Fast-sync paths read the snapshot without null checks, so
 * setSyncState has to run first.
 */
package contactsync2;

import android.content.Context;
import android.text.TextUtils;

import app.sync.payload.DataPacket;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.sdk.syncengine.TccErrorCode;
import app.sync.pack.PackageModel;
import app.util.Md5Utils;
import app.util5.VCardContact;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import app.data2.UploadRecord;
import sdk.transfer.data.DataController;
import sdk.transfer.data.SyncState;
import sms.sync.model.ChangeRecord;
import sms.sync.model.ChangeResponse;
import sms.sync.model.EntityData;
import sms.sync.model.IdIndex;
import sms.sync.model.PackedChange;
import sms.sync.model.QueueItem;
import sms.sync.model.SyncCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Holds one sync run's state between calls. The reading state is rebuilt by setup, and reset drops
 * everything including the snapshot.
 */
public class ContactSyncTask
  extends BaseDataCtrl
{
  private static final String logTag = "b";
  /**
   * Created lazily by initDao. Every database access goes through it, and several paths cast it to
   * SYSContactDao.
   */
  private ContactDao contactStore = null;
  /**
   * Every local entity id, loaded once on the first readEntityBatch call. readOffset walks through
   * this list across batches.
   */
  private List<String> entityIds = null;
  /**
   * Upload operations not yet handed out. ensureQueue refills it only after pollOps has drained
   * it.
   */
  private Queue<QueueItem> pendingQueue = null;
  private int readOffset = 0;
  /**
   * Reused for packing uploads, unpacking server changes and results, and packing opResults.
   * executeAll reads the unpacked change lists it holds.
   */
  private PackageModel dataListProcessor = null;
  /**
   * Entity map keyed by source id. In each EntityData, timestamp holds the contact checksum, data
   * holds the photo MD5, and size holds the server-side index used as version.
   */
  private SyncState snapshot = null;
  /**
   * Source ids seen in this run's fast sync. queueDeletes treats any snapshot entry missing from
   * this map as deleted locally.
   */
  private Map<String, Boolean> uploadedIds = null;
  /**
   * Local changes queued in this run, keyed by source id, with the last write per id winning.
   * mergeSnapshot copies them into the snapshot once the server confirms them.
   */
  private Map<String, EntityData> changeMap = null;
  /**
   * Groups source ids by photo MD5, so contacts with identical photos share one PackedChange
   * entry.
   */
  private Map<String, PackedChange> groupMap = null;
  /**
   * Server index to local source id, filled by saveKeyMap after local writes. buildDiff uses it to
   * resolve ADD records that carry no key.
   */
  private Map<Integer, String> indexToKey = null;
  private List<ChangeRecord> changeList = null;
  /**
   * Per-item results of local writes. They wait here until buildOpRetPacket packs and clears them.
   */
  private List<UploadRecord> opResults = null;
  private DataController.DataStatus status2;
  private int stateCode = 0;
  private SyncCounter stats = null;
  /**
   * Contacts dropped as invalid while reading. getCounter subtracts them from the local counts and
   * then zeroes this field.
   */
  private int filteredCount = 0;
  /**
   * Set when readEntityBatch reaches the end of entityIds. This lets pollOps and handleFastSync2
   * know that no further contacts will arrive.
   */
  private boolean lastBatch = false;
  private String account = null;
  private boolean withPhoto = false;
  /**
   * When false, queueDeletes queues nothing, so local removals are never uploaded.
   */
  private boolean deleteEnabled = true;
  
  /**
   * The account is kept so that a fresh ContactMapSyncer can be built whenever no snapshot is
   * supplied.
   */
  public ContactSyncTask(String paramString, Context paramContext)
  {
    setStatus(1);
    this.account = paramString;
    setContext(paramContext);
  }
  
  /**
   * Resets only the reading and queueing state and starts a fresh counter. snapshot, changeMap,
   * uploadedIds, groupMap and indexToKey are left as they were.
   */
  @Override
  public void setup(int paramInt1, int paramInt2, byte[] paramArrayOfByte, Context paramContext)
  {
    super.setup(paramInt1, paramInt2, paramArrayOfByte, paramContext);
    this.contactStore = null;
    this.entityIds = null;
    this.pendingQueue = null;
    this.readOffset = 0;
    this.dataListProcessor = null;
    this.opResults = null;
    setStateCode(0);
    this.lastBatch = false;
    this.stats = new SyncCounter();
    this.stats.reset();
    // POST keeps getStatus reporting that data remains until reading or polling switches it to END
    // or ERROR.
    this.status2 = DataController.DataStatus.DATA_STATUS_POST;
  }
  
  public void setWithPhoto(boolean paramBoolean)
  {
    this.withPhoto = paramBoolean;
  }
  
  public void setDeleteEnabled(boolean paramBoolean)
  {
    this.deleteEnabled = paramBoolean;
  }
  
  private boolean isWithPhoto()
  {
    return this.withPhoto;
  }
  
  /**
   * Reads the next contact batch only when the queue is empty, takes at most paramInt operations,
   * and packs them. When nothing was polled, a null packet is passed to encodeDataList.
   */
  @Override
  public byte[] getData2(int paramInt)
  {
    ensureQueue();
    List localList = pollOps(paramInt);
    return encodeDataList(buildDataList(localList));
  }
  
  @Override
  public byte[] getPackedChanges()
  {
    return encodeDataList(buildOpRetPacket());
  }
  
  /**
   * A packet that fails to decode is reported as success without touching the store.
   */
  @Override
  public int writeBack2(byte[] paramArrayOfByte)
  {
    DataPacket localDataPacket = decodeDataList(paramArrayOfByte);
    if (localDataPacket == null) {
      return DataController.ResultCode.SUCC.toInt();
    }
    return applyPacket(localDataPacket);
  }
  
  /**
   * Runs any server changes that applyPacket left unexecuted because the batch was under its
   * threshold.
   */
  @Override
  public int flush()
  {
    return executeAll();
  }
  
  /**
   * Decodes the server's answer to uploaded operations and folds it into the snapshot through
   * handleOpRet2.
   */
  @Override
  public int checkWriteBack(byte[] paramArrayOfByte)
  {
    return handleOpRet2(decodeDataList(paramArrayOfByte));
  }
  
  @Override
  public DataController.DataStatus getStatus()
  {
    return this.status2;
  }
  
  public Map<String, PackedChange> getGroupMap()
  {
    return this.groupMap;
  }
  
  /**
   * Returns two things: a map from photo MD5 to the keys of server ADD records whose MD5 differs
   * from the snapshot, and a list of keys from server DEL records whose snapshot entry carries a
   * photo MD5. An empty changeList yields an empty index and list.
   */
  public IdIndex buildDiff()
  {
    EntityData localEntityData = null;
    HashMap localHashMap = new HashMap();
    ArrayList localArrayList1 = new ArrayList();
    String str;
    if (this.changeList != null)
    {
      // The snapshot is dereferenced here whenever changeList is set, so setSyncState must have
      // been called earlier.
      Object localObject = this.snapshot.getEntityMap();
      Iterator localIterator = this.changeList.iterator();
      while (localIterator.hasNext())
      {
        ChangeRecord localChangeRecord = (ChangeRecord)localIterator.next();
        if (localChangeRecord == null) {
          continue;
        }
        List localList2;
        if ((localChangeRecord.op == ChangeRecord.ChangeKind.ADD) && (!StringUtil.isBlank(localChangeRecord.detail)))
        {
          String str1 = localChangeRecord.key;
          // A record without a key falls back to the local id saved under its version by
          // saveKeyMap. If that also fails, the record is skipped.
          if ((StringUtil.isBlank(str1)) && (this.indexToKey != null)) {
            str1 = this.indexToKey.get(Integer.valueOf(localChangeRecord.version));
          }
          // Keeps the key unless the snapshot already stores the same MD5 for it. For example, key
          // "7" with detail "ab" is skipped only when snapshot entry "7" has data "ab". Keys that
          // share a detail end up in one list.
          if ((!StringUtil.isBlank(str1)) && ((localObject == null) || (((Map)localObject).get(str1) == null) || (((EntityData)((Map)localObject).get(str1)).data == null) || (!((EntityData)((Map)localObject).get(str1)).data.equals(localChangeRecord.detail))))
          {
            localList2 = (List)localHashMap.get(localChangeRecord.detail);
            if (localList2 != null) {
              localList2.add(str1);
            } else {
              localList2 = new ArrayList();
              localList2.add(str1);
              localHashMap.put(localChangeRecord.detail, localList2);
            }
          }
        }
        // Deletes are listed only for snapshot entries that have a photo MD5. Entries stored
        // without one are ignored.
        if ((localChangeRecord.op == ChangeRecord.ChangeKind.DEL) && (localObject != null) && (localChangeRecord.key != null))
        {
          str = localChangeRecord.key;
          if (localObject != null) {
            localEntityData = (EntityData)((Map)localObject).get(str);
          }
          if ((localEntityData != null) && (localEntityData.data != null)) {
            localArrayList1.add(localChangeRecord.key);
          }
        }
      }
    }
    IdIndex localIdIndex = new IdIndex();
    localIdIndex.setIndex(localHashMap);
    localIdIndex.setIds(localArrayList1);
    return localIdIndex;
  }
  
  private void setStateCode(int paramInt)
  {
    this.stateCode = paramInt;
  }
  
  /**
   * Worked example: queryNumber 110, previous localCountAfter 100 and filteredCount 3 give after =
   * 107 and before = 97. filteredCount is then zeroed, so a second call does not subtract it
   * again.
   */
  @Override
  public SyncCounter getCounter()
  {
    initDao();
    if (this.stats == null) {
      this.stats = new SyncCounter();
    }
    int i = this.contactStore.queryNumber() - this.filteredCount;
    int j = this.stats.getLocalCountAfter() - this.filteredCount;
    this.stats.setLocalCountAfter(i);
    this.stats.setLocalCountBefore(j);
    this.stats.setFilteredCount(this.filteredCount);
    this.filteredCount = 0;
    return this.stats;
  }
  
  private void ensureQueue()
  {
    // The queue is refilled only once it is empty, so each contact batch is read and diffed lazily
    // as operations are consumed.
    if ((this.pendingQueue == null) || (this.pendingQueue.size() <= 0))
    {
      initDao();
      loadAndDispatch();
    }
  }
  
  private void initDao()
  {
    if (this.contactStore == null) {
      this.contactStore = DaoFactory.createDao(1);
    }
  }
  
  /**
   * An empty or missing batch ends the data stream. A fast sync still runs queueDeletes then, so
   * snapshot entries never seen locally become delete operations.
   */
  private void loadAndDispatch()
  {
    List localList = readEntityBatch();
    if ((localList != null) && (localList.size() > 0))
    {
      FileLog.logInfo(logTag, "elist.length = " + localList.size() + "");
      if (this.pendingQueue == null) {
        this.pendingQueue = new LinkedList();
      }
      if (isFastSync()) {
        handleFastSync2(localList);
      } else {
        handleSlowSync2(localList);
      }
    }
    else
    {
      FileLog.logInfo(logTag, "readNeedUploadList() elist == null || elist.size() == 0");
      this.status2 = DataController.DataStatus.DATA_STATUS_END;
      if (isFastSync()) {
        queueDeletes();
      }
    }
  }
  
  /**
   * Queues every contact as an add (kind 0) with version 0 and records it in changeMap. The photo
   * MD5 is computed and grouped only when photos are included.
   */
  private void handleSlowSync2(List<BackupItem> paramList)
  {
    BackupItem localBackupItem = null;
    FileLog.logInfo(logTag, "handleSlowSync()");
    if ((paramList != null) && (paramList.size() > 0))
    {
      long l;
      Iterator localIterator;
      Object localObject;
      if (isWithPhoto())
      {
        localObject = paramList.iterator();
        while (((Iterator)localObject).hasNext())
        {
          localBackupItem = (BackupItem)((Iterator)localObject).next();
          l = localBackupItem.checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
          String str = md5OfContact(localBackupItem);
          addGroupMember(str, localBackupItem.getSourceId());
          QueueItem localQueueItem = createOp(localBackupItem, l, 0, str, 0);
          this.pendingQueue.offer(localQueueItem);
          recordChange(localBackupItem.getSourceId(), l, str, 0);
        }
      }
      else
      {
        localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
          localBackupItem = (BackupItem)localIterator.next();
          l = localBackupItem.checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
          QueueItem localQueueItem = createOp(localBackupItem, l, 0, null, 0);
          this.pendingQueue.offer(localQueueItem);
          recordChange(localBackupItem.getSourceId(), l, null, 0);
        }
      }
    }
  }
  
  /**
   * Diffs the batch against the snapshot and queues only new or changed contacts. When no snapshot
   * or an empty entity map is present, it falls back to handleSlowSync2 and queues everything as
   * adds.
   */
  private void handleFastSync2(List<BackupItem> paramList)
  {
    FileLog.logInfo(logTag, "handleFastSync()");
    if ((paramList != null) && (paramList.size() > 0))
    {
      if (this.snapshot == null)
      {
        handleSlowSync2(paramList);
      }
      else
      {
        Map localMap = this.snapshot.getEntityMap();
        if ((localMap != null) && (localMap.size() > 0))
        {
          if (this.uploadedIds == null) {
            this.uploadedIds = new HashMap();
          }
          long l;
          EntityData localEntityData;
          Object localObject;
          Object localObject1;
          if (isWithPhoto())
          {
            localObject = paramList.iterator();
            while (((Iterator)localObject).hasNext())
            {
              localObject1 = (BackupItem)((Iterator)localObject).next();
              String str = md5OfContact((BackupItem)localObject1);
              addGroupMember(str, ((BackupItem)localObject1).getSourceId());
              // Each contact is marked as seen before diffing, so queueDeletes will not treat it
              // as removed even when it is unchanged.
              this.uploadedIds.put(((BackupItem)localObject1).getSourceId(), Boolean.valueOf(true));
              
              l = ((BackupItem)localObject1).checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
              localEntityData = (EntityData)localMap.get(((BackupItem)localObject1).getSourceId());
              // An id absent from the snapshot is new, so it is queued as kind 0.
              if (localEntityData == null)
              {
                QueueItem localQueueItem = createOp((BackupItem)localObject1, l, 0, str, 0);
                this.pendingQueue.offer(localQueueItem);
                recordChange(((BackupItem)localObject1).getSourceId(), l, str, 0);
              }
              else
              {
                // A changed checksum or photo MD5 makes the contact a modify
                if (localEntityData.timestamp != l)
                {
                  QueueItem localQueueItem = createOp((BackupItem)localObject1, l, localEntityData.size, str, 1);
                  this.pendingQueue.offer(localQueueItem);
                  recordChange(((BackupItem)localObject1).getSourceId(), l, str, 1);
                }
                else if ((localEntityData.data != null) && (str != null))
                {
                  if (!localEntityData.data.equals(str))
                  {
                    QueueItem localQueueItem = createOp((BackupItem)localObject1, l, localEntityData.size, str, 1);
                    this.pendingQueue.offer(localQueueItem);
                    recordChange(((BackupItem)localObject1).getSourceId(), l, str, 1);
                  }
                }
                else if ((localEntityData.data != null) && (str == null))
                {
                  QueueItem localQueueItem = createOp((BackupItem)localObject1, l, localEntityData.size, str, 1);
                  this.pendingQueue.offer(localQueueItem);
                  recordChange(((BackupItem)localObject1).getSourceId(), l, str, 1);
                }
                else if ((localEntityData.data == null) && (str != null))
                {
                  QueueItem localQueueItem = createOp((BackupItem)localObject1, l, localEntityData.size, str, 1);
                  this.pendingQueue.offer(localQueueItem);
                  recordChange(((BackupItem)localObject1).getSourceId(), l, str, 1);
                }
              }
            }
          }
          else
          {
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext())
            {
              localObject1 = (BackupItem)localIterator.next();
              this.uploadedIds.put(((BackupItem)localObject1).getSourceId(), Boolean.valueOf(true));
              
              l = ((BackupItem)localObject1).checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
              localEntityData = (EntityData)localMap.get(((BackupItem)localObject1).getSourceId());
              if (localEntityData == null)
              {
                QueueItem localQueueItem = createOp((BackupItem)localObject1, l, 0, null, 0);
                this.pendingQueue.offer(localQueueItem);
                recordChange(((BackupItem)localObject1).getSourceId(), l, null, 0);
              }
              else if (localEntityData.timestamp != l)
              {
                QueueItem localQueueItem = createOp((BackupItem)localObject1, l, localEntityData.size, null, 1);
                this.pendingQueue.offer(localQueueItem);
                recordChange(((BackupItem)localObject1).getSourceId(), l, null, 1);
              }
            }
          }
          // Deletes are queued only after the last batch, because uploadedIds must hold every
          // local id before missing ones can be treated as removed.
          if (isLastBatch()) {
            queueDeletes();
          }
        }
        else
        {
          handleSlowSync2(paramList);
        }
      }
    }
  }
  
  /**
   * Ignores null MD5s and null ids. It adds the id to the existing group for this MD5, or else
   * starts a new group.
   */
  private void addGroupMember(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null))
    {
      if (this.groupMap == null) {
        this.groupMap = new HashMap();
      }
      PackedChange localPackedChange = this.groupMap.get(paramString1);
      if (localPackedChange != null)
      {
        if (localPackedChange.ids == null) {
          localPackedChange.ids = new ArrayList();
        }
        localPackedChange.ids.add(paramString2);
      }
      else
      {
        localPackedChange = new PackedChange();
        localPackedChange.key = paramString1;
        localPackedChange.ids = new ArrayList();
        localPackedChange.ids.add(paramString2);
        this.groupMap.put(paramString1, localPackedChange);
      }
    }
  }
  
  /**
   * paramInt2 is the kind: 0 add, 1 modify, 2 delete. Version is set only for modify and delete,
   * and the timestamp (the checksum) only for add and modify. Kind 2 increments stats.totalCount,
   * kind 0 increments stats.delCount, and kind 1 changes neither.
   */
  private QueueItem createOp(BackupItem paramBackupItem, long paramLong, int paramInt1, String paramString, int paramInt2)
  {
    if (paramBackupItem == null) {
      return null;
    }
    QueueItem localQueueItem = new QueueItem();
    localQueueItem.setKind(paramInt2);
    localQueueItem.setKey(paramBackupItem.getSourceId());
    if ((paramInt2 == 1) || (paramInt2 == 2)) {
      localQueueItem.setVersion(paramInt1);
    }
    if ((paramInt2 == 0) || (paramInt2 == 1)) {
      localQueueItem.setTimestamp(paramLong);
    }
    if (this.stats != null)
    {
      if (paramInt2 == 2) {
        this.stats.totalCount += 1;
      } else if (paramInt2 == 0) {
        this.stats.delCount += 1;
      }
    }
    localQueueItem.setDirty(true);
    localQueueItem.setEntity(paramBackupItem);
    // Only operations with a photo MD5 carry a detail and are flagged as synced.
    if (paramString != null)
    {
      localQueueItem.setSynced(true);
      localQueueItem.setDetail(paramString);
    }
    return localQueueItem;
  }
  
  private String md5OfContact(BackupItem paramBackupItem)
  {
      // Items that are not VCardContact throw ClassCastException; null means no photo MD5.
      byte[] arrayOfByte = ((VCardContact)paramBackupItem).getPhoto();
    if (arrayOfByte != null) {
      return Md5Utils.toHex(arrayOfByte);
    }
    return null;
  }
  
  /**
   * Builds the pending snapshot entry for an operation. It is keyed by source id, so a later
   * change for the same id replaces an earlier one. Deletes are recorded with checksum 0 and no
   * MD5.
   */
  private void recordChange(String paramString1, long paramLong, String paramString2, int paramInt)
  {
    EntityData localEntityData = new EntityData();
    localEntityData.name = paramString1;
    localEntityData.timestamp = paramLong;
    if (paramString2 != null)
    {
      localEntityData.deleted = false;
      localEntityData.data = paramString2;
    }
    if (paramInt == 0) {
      localEntityData.op = EntityData.EntityOp.ADD;
    } else if (paramInt == 1) {
      localEntityData.op = EntityData.EntityOp.MDF;
    } else if (paramInt == 2) {
      localEntityData.op = EntityData.EntityOp.DEL;
    }
    if (this.changeMap == null) {
      this.changeMap = new HashMap();
    }
    this.changeMap.put(paramString1, localEntityData);
  }
  
  /**
   * Queues a kind 2 operation for every snapshot entry whose key was not seen in uploadedIds,
   * using the entry's size as the version. Running it with an empty uploadedIds queues every
   * snapshot entry for deletion.
   */
  private void queueDeletes()
  {
    if (!this.deleteEnabled) {
      return;
    }
    // The snapshot is read without a null check, so setSyncState must have run first.
    Map localMap = this.snapshot.getEntityMap();
    if (localMap == null) {
      return;
    }
    if (this.pendingQueue == null) {
      this.pendingQueue = new LinkedList();
    }
    Set localSet = localMap.entrySet();
    Iterator localIterator;
    Map.Entry localEntry;
    if (this.uploadedIds == null) {
      this.uploadedIds = new HashMap();
    }
    localIterator = localSet.iterator();
    while (localIterator.hasNext())
    {
      localEntry = (Map.Entry)localIterator.next();
      Boolean localBoolean = this.uploadedIds.get(localEntry.getKey());
      if (localBoolean == null)
      {
        EntityData localEntityData = (EntityData)localEntry.getValue();
        if (localEntityData != null)
        {
          QueueItem localQueueItem = new QueueItem();
          localQueueItem.setKind(2);
          localQueueItem.setKey(localEntityData.name);
          localQueueItem.setVersion(localEntityData.size);
          this.pendingQueue.offer(localQueueItem);
          recordChange(localEntityData.name, 0L, null, 2);
        }
      }
    }
  }
  
  /**
   * On the first call it loads every entity id, records the local count and reports the total.
   * Each call then reads up to getMaxCount ids from readOffset in chunks of getBatchSize, and
   * marks the last batch once the remainder fits.
   */
  public List<BackupItem> readEntityBatch()
  {
    FileLog.logInfo(logTag, "getEntityData()");
    if (this.entityIds == null)
    {
      initDao();
      this.entityIds = this.contactStore.getAllEntityId(null, false);
      if ((this.entityIds == null) || (this.entityIds.size() <= 0))
      {
        // No local contacts at all ends the run with a dedicated result code, and null is returned
        // instead of a list.
        notifyListener(1, 2, 0, 0, null);
        this.status2 = DataController.DataStatus.DATA_STATUS_END;
        setStateCode(DataController.ResultCode.READ_DB_ALLID_NULLORZERO.toInt());
        return null;
      }
      int i = this.entityIds.size();
      int j = this.contactStore.queryNumber();
      this.filteredCount = 0;
      if (this.stats != null) {
        this.stats.setLocalCountBefore(j);
      }
      notifyListener(1, 0, i, 0, null);
    }
    int i = this.entityIds.size();
    int j = getMaxCount();
    int k = getBatchSize();
    ArrayList localArrayList1 = new ArrayList();
    if (i - this.readOffset > 0)
    {
      int m = this.readOffset;
      // Worked example: 250 ids, offset 200 and maxCount 100 leave a remainder of 50, which is at
      // most 100. So j becomes 50 and this is the last batch; with a batch size of 40 the chunks
      // are 200–240 and 240–250.
      if (i - this.readOffset <= j)
      {
        j = i - this.readOffset;
        setLastBatch(true);
      }
      int n = 0;
      while (j > 0)
      {
        if (j < k) {
          n = m + j;
        } else {
          n = m + k;
        }
        int i1 = n - m;
        List localList = this.entityIds.subList(m, n);
        // The filter decides whether photo data and photo MD5 are loaded. md5OfContact depends on
        // the photo being present when withPhoto is on.
        BackupItem.FilterType localFilterType = BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO_NO_PHOTOMD5_NO_GROUP;
        if (isWithPhoto()) {
          localFilterType = BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP;
        }
        List localList1 = ((SYSContactDao)this.contactStore).queryBatch(localList, localFilterType);
        if (localList1 != null)
        {
          int i2 = localList1.size();
          // Invalid contacts are dropped. Their count adds to filteredCount so that getCounter can
          // exclude them.
          List localList2 = ContactHelper.removeInvalidFromList(localList1);
          this.filteredCount += i2 - localList2.size();
          localArrayList1.addAll(localList2);
          this.readOffset += i1;
          notifyListener(1, 1, i, n, null);
          j -= i1;
          m += i1;
        }
        else
        {
          // A chunk whose query returns null is still consumed, so its ids are skipped rather than
          // retried.
          this.readOffset += i1;
          j -= i1;
          m += i1;
        }
      }
      if (isLastBatch()) {
        notifyListener(1, 2, i, n, null);
      }
    }
    else
    {
      setStateCode(DataController.ResultCode.EXE_DB_ERROR.toInt());
      this.status2 = DataController.DataStatus.DATA_STATUS_ERROR;
    }
    return localArrayList1;
  }
  
  public boolean isLastBatch()
  {
    return this.lastBatch;
  }
  
  private void setLastBatch(boolean paramBoolean)
  {
    this.lastBatch = paramBoolean;
  }
  
  /**
   * Removes at most paramInt operations in queue order. The status becomes END only once the last
   * batch has been read and the queue is empty.
   */
  private List<QueueItem> pollOps(int paramInt)
  {
    Queue localQueue = getPendingQueue();
    if ((localQueue != null) && (localQueue.size() > 0))
    {
      ArrayList localArrayList = new ArrayList();
      for (int i = 0; (i < paramInt) && (localQueue.peek() != null); i++) {
        localArrayList.add(localQueue.poll());
      }
      if ((this.lastBatch) && (localQueue.size() == 0)) {
        this.status2 = DataController.DataStatus.DATA_STATUS_END;
      }
      if (localArrayList.size() > 0) {
        notifyListener(1, 9, 0, 0, null);
      }
      return localArrayList;
    }
    if (isLastBatch()) {
      this.status2 = DataController.DataStatus.DATA_STATUS_END;
    }
    return null;
  }
  
  /**
   * Tallies the operations by kind (0 add, 1 modify, 2 delete), adds them to the upload counters
   * and packs them. Any throwable from packing is swallowed, and null is returned.
   */
  private DataPacket buildDataList(List<QueueItem> paramList)
  {
    if ((paramList != null) && (paramList.size() > 0))
    {
      DataPacket localDataPacket = null;
      if (this.stats != null)
      {
        int m = 0;
        int n = 0;
        int i1 = 0;
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
          QueueItem localQueueItem2 = (QueueItem)localIterator.next();
          if (localQueueItem2 != null) {
            switch (localQueueItem2.getKind())
            {
            case 0: 
              i1++;
              break;
            case 1: 
              n++;
              break;
            case 2: 
              m++;
            }
          }
        }
        FileLog.logInfo(logTag, "getDataList() add = " + i1 + " del = " + m + " mdf = " + n);
        
        int i3 = this.stats.getUploadCount();
        this.stats.setUploadCount(i3 + paramList.size());
        int i2 = this.stats.getUploadAddCount();
        this.stats.setUploadAddCount(i2 + i1);
        i2 = this.stats.getUploadDelCount();
        this.stats.setUploadDelCount(i2 + m);
        i2 = this.stats.getUploadMdfCount();
        this.stats.setUploadMdfCount(i2 + n);
      }
      if (this.dataListProcessor == null) {
        this.dataListProcessor = new PackageModel();
      }
      try
      {
        localDataPacket = this.dataListProcessor.packContacts(paramList);
      }
      catch (Throwable localThrowable) {}
      return localDataPacket;
    }
    return null;
  }
  
  /**
   * Unpacks server changes and keeps the raw change list for buildDiff. Fewer than 50 contacts
   * return success without writing, leaving them in the processor for flush or a later call. At 50
   * or more the changes are written at once.
   */
  private int applyPacket(DataPacket paramDataPacket)
  {
    int i = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    if (this.dataListProcessor == null) {
      this.dataListProcessor = new PackageModel();
    }
    try
    {
      i = this.dataListProcessor.unpackContacts(paramDataPacket);
    }
    catch (Exception localException)
    {
      FileLog.logInfo(logTag, "generateUpdateList() e = " + localException.toString());
    }
    if (i != DataController.ResultCode.SUCC.toInt()) {
      return i;
    }
    this.changeList = this.dataListProcessor.getChanges();
    if (this.dataListProcessor.countContacts() < 50) {
      return DataController.ResultCode.SUCC.toInt();
    }
    return executeAll();
  }
  
  /**
   * Runs adds, then modifies, then deletes, and clears the processor so the same changes cannot be
   * applied twice. ERROR_NONE from an empty list still counts as success. Only EXE_DB_ERROR from
   * any of the three fails the whole call.
   */
  private int executeAll()
  {
    if (this.dataListProcessor == null) {
      return DataController.ResultCode.SUCC.toInt();
    }
    // Listeners are told about the write only when at least one list is non-empty.
    if (((this.dataListProcessor.getAddedContacts() != null) && (this.dataListProcessor.getAddedContacts().size() > 0)) || ((this.dataListProcessor.getUpdatedContacts() != null) && (this.dataListProcessor.getUpdatedContacts().size() > 0)) || ((this.dataListProcessor.getDeletedKeys() != null) && (this.dataListProcessor.getDeletedKeys().size() > 0))) {
      notifyListener(1, 10, 0, 0, null);
    }
    if (this.stats != null)
    {
      SyncCounter localSyncCounter = this.stats;
      localSyncCounter.addCount += (this.dataListProcessor.getAddedContacts() == null ? 0 : this.dataListProcessor.getAddedContacts().size());
      localSyncCounter = this.stats;
      localSyncCounter.modCount += (this.dataListProcessor.getUpdatedContacts() == null ? 0 : this.dataListProcessor.getUpdatedContacts().size());
    }
    int i = executeAdd(this.dataListProcessor.getAddedContacts(), this.dataListProcessor.getAddedIds());
    int j = executeModify(this.dataListProcessor.getUpdatedContacts(), this.dataListProcessor.getUpdatedIds());
    int k = executeDelete(this.dataListProcessor.getDeletedKeys(), this.dataListProcessor.getDeletedIds());
    this.dataListProcessor.clear();
    if ((i == DataController.ResultCode.EXE_DB_ERROR.toInt()) || (j == DataController.ResultCode.EXE_DB_ERROR.toInt()) || (k == DataController.ResultCode.EXE_DB_ERROR.toInt())) {
      return DataController.ResultCode.EXE_DB_ERROR.toInt();
    }
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Inserts server-added contacts. paramList1 holds their server indexes, and the two lists must
   * match in size or nothing happens.
   */
  private int executeAdd(List<BackupItem> paramList, List<Integer> paramList1)
  {
    if ((paramList == null) || (paramList.size() <= 0) || (paramList1 == null) || (paramList1.size() != paramList.size()))
    {
      FileLog.logInfo(logTag, "exeAdd() size = 0");
      return DataController.ResultCode.ERROR_NONE.toInt();
    }
    initDao();
    int i = paramList.size();
    FileLog.logInfo(logTag, "exeAdd() size = " + i);
    ArrayList localArrayList;
    if (isFastSync())
    {
      Map localMap1 = this.snapshot.getIndexMap();
      if ((localMap1 != null) && (localMap1.size() > 0))
      {
        // Entries already in the snapshot index are reported as done without inserting
        localArrayList = null;
        List localList = null;
        // The walk goes backwards so that removing position j does not shift the positions still
        // to be visited.
        for (int j = i - 1; j >= 0; j--) {
          if (localMap1.get(paramList1.get(j)) != null)
          {
            if (localArrayList == null) {
              localArrayList = new ArrayList();
            }
            if (localList == null) {
              localList = new ArrayList();
            }
            localArrayList.add(paramList.get(j).getSourceId());
            paramList.remove(j);
            localList.add(paramList1.get(j));
            paramList1.remove(j);
          }
        }
        appendSimpleOps(localArrayList, localList, true, 1);
      }
    }
    if (paramList.size() != 0)
    {
      localArrayList = new ArrayList();
      int[] arrayOfInt = new int[paramList.size()];
      // add fills localArrayList with the new local ids and arrayOfInt with a result code per
      // item. recordResults then pairs these with the remaining server indexes by position.
      if (!this.contactStore.add(paramList, localArrayList, arrayOfInt)) {
        return DataController.ResultCode.EXE_DB_ERROR.toInt();
      }
      recordResults(localArrayList, paramList1, arrayOfInt, 1);
    }
    // Progress is reported with the size before any entries were taken out by the fast-sync check.
    notifyListener(1, 4, i, i, null);
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Updates server-modified contacts by position, pairing them with paramList1 indexes. Under fast
   * sync, entries whose index is unknown to the snapshot are inserted and reported under the
   * modify task id.
   */
  private int executeModify(List<BackupItem> paramList, List<Integer> paramList1)
  {
    if ((paramList == null) || (paramList.size() == 0) || (paramList1 == null) || (paramList1.size() != paramList.size()))
    {
      FileLog.logInfo(logTag, "exeMdf() size = 0");
      return DataController.ResultCode.ERROR_NONE.toInt();
    }
    initDao();
    int i = paramList.size();
    FileLog.logInfo(logTag, "exeMdf() size = " + i);
    ArrayList localArrayList;
    if (isFastSync())
    {
      Map localMap1 = this.snapshot.getIndexMap();
      if ((localMap1 != null) && (localMap1.size() > 0))
      {
        // Entries missing from the snapshot index are inserted instead of updated
        localArrayList = null;
        List localList = null;
        for (int j = i - 1; j >= 0; j--) {
          if (localMap1.get(paramList1.get(j)) == null)
          {
            if (localArrayList == null) {
              localArrayList = new ArrayList();
            }
            if (localList == null) {
              localList = new ArrayList();
            }
            localList.add(paramList1.get(j));
            paramList1.remove(j);
            localArrayList.add(paramList.get(j));
            paramList.remove(j);
          }
        }
        if ((localArrayList != null) && (localArrayList.size() > 0))
        {
          ArrayList localArrayList1 = new ArrayList();
          int[] arrayOfInt = new int[localArrayList.size()];
          if (!this.contactStore.add(localArrayList, localArrayList1, arrayOfInt)) {
            return DataController.ResultCode.EXE_DB_ERROR.toInt();
          }
          recordResults(localArrayList1, localList, arrayOfInt, 2);
        }
      }
    }
    int j = paramList.size();
    if (j > 0)
    {
      int[] arrayOfInt = new int[paramList.size()];
      if (!this.contactStore.update(paramList, arrayOfInt)) {
        return DataController.ResultCode.EXE_DB_ERROR.toInt();
      }
      // Source ids are collected by position, with null kept for null items, so the list stays
      // aligned with paramList1 and arrayOfInt.
      localArrayList = new ArrayList();
      for (int k = 0; k < j; k++)
      {
        BackupItem localBackupItem = paramList.get(k);
        if (localBackupItem != null) {
          localArrayList.add(localBackupItem.getSourceId());
        } else {
          localArrayList.add(null);
        }
      }
      recordResults(localArrayList, paramList1, arrayOfInt, 2);
    }
    notifyListener(1, 4, j, j, null);
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Deletes the listed source ids. Under fast sync, ids whose server index is unknown to the
   * snapshot are not deleted but reported as successful deletes.
   */
  private int executeDelete(List<String> paramList, List<Integer> paramList1)
  {
    if ((paramList == null) || (paramList.size() <= 0))
    {
      FileLog.logInfo(logTag, "exeDel() size = 0");
      return DataController.ResultCode.ERROR_NONE.toInt();
    }
    initDao();
    int i = paramList.size();
    FileLog.logInfo(logTag, "exeDel() size = " + i);
    ArrayList localArrayList;
    Object localObject;
    if (isFastSync())
    {
      Map localMap1 = this.snapshot.getIndexMap();
      if ((localMap1 != null) && (localMap1.size() > 0))
      {
        // Entries missing from the snapshot index are reported as already deleted
        localArrayList = null;
        List localList = null;
        for (int j = i - 1; j >= 0; j--) {
          if (localMap1.get(paramList1.get(j)) == null)
          {
            if (localArrayList == null) {
              localArrayList = new ArrayList();
            }
            if (localList == null) {
              localList = new ArrayList();
            }
            localArrayList.add(paramList.get(j));
            paramList.remove(j);
            localList.add(paramList1.get(j));
            paramList1.remove(j);
          }
        }
        appendSimpleOps(localArrayList, localList, true, 3);
      }
    }
    int j = paramList.size();
    if (j > 0)
    {
      FileLog.logInfo(logTag, "exeDel() sendContactToRecycleBin");
      
      // delete returns 1 on success. Any other value fails the call before results are recorded.
      int k = this.contactStore.delete(paramList.toArray(new String[j]));
      if (k != 1) {
        return DataController.ResultCode.EXE_DB_ERROR.toInt();
      }
      localArrayList = new ArrayList();
      int[] arrayOfInt = new int[j];
      for (int m = 0; m < j; m++)
      {
        localObject = paramList.get(m);
        localArrayList.add(localObject);
        if (k == 1) {
          arrayOfInt[m] = TccErrorCode.TCC_ERR_NONE.toInt();
        } else {
          arrayOfInt[m] = TccErrorCode.TCC_ERR.toInt();
        }
        recordResults(localArrayList, paramList1, arrayOfInt, 3);
      }
    }
    notifyListener(1, 4, j, j, null);
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Results are recorded only when ids, indexes and codes all have the same length. Task 3 reports
   * deletes and drops them from the snapshot. Tasks 1 and 2 reread the stored contacts so that
   * both the results and the snapshot carry fresh checksums.
   */
  private void recordResults(List<String> paramList, List<Integer> paramList1, int[] paramArrayOfInt, int paramInt)
  {
    if ((paramList == null) || (paramList1 == null) || (paramArrayOfInt == null) || (paramList.size() != paramList1.size()) || (paramList.size() != paramArrayOfInt.length)) {
      return;
    }
    saveKeyMap(paramList, paramList1);
    if (paramInt == 3)
    {
      appendOpResults(paramList, paramList1, paramArrayOfInt, paramInt, null);
      clearDeleted(paramList, paramArrayOfInt);
    }
    else
    {
      BackupItem[] arrayOfBackupItem = queryEntities(paramList);
      Map localMap = new HashMap();
      if (arrayOfBackupItem != null)
      {
        for (BackupItem localBackupItem : arrayOfBackupItem) {
          if ((localBackupItem != null) && (!TextUtils.isEmpty(localBackupItem.getSourceId()))) {
            localMap.put(localBackupItem.getSourceId(), localBackupItem);
          }
        }
      }
      appendOpResults(paramList, paramList1, paramArrayOfInt, paramInt, localMap);
      
      updateSnapshot(paramList, paramList1, localMap);
    }
  }
  
  /**
   * Later writes for the same index overwrite earlier ones. Pairs with a null on either side are
   * skipped.
   */
  private void saveKeyMap(List<String> paramList, List<Integer> paramList1)
  {
    int i = paramList.size();
    if (this.indexToKey == null) {
      this.indexToKey = new HashMap();
    }
    for (int j = 0; j < i; j++) {
      if ((paramList1.get(j) != null) && (paramList.get(j) != null)) {
        this.indexToKey.put(paramList1.get(j), paramList.get(j));
      }
    }
  }
  
  /**
   * Writes one UploadRecord per item: the source id in filePath, the server index in fileSize, and
   * status 1 for success or 2 for failure. A successful add or modify whose contact cannot be
   * reread is downgraded to failure. Successes are then added to the counter for the task id.
   */
  private void appendOpResults(List<String> paramList, List<Integer> paramList1, int[] paramArrayOfInt, int paramInt, Map<String, BackupItem> paramMap)
  {
    if (this.opResults == null) {
      this.opResults = new ArrayList();
    }
    if (this.stats == null) {
      this.stats = new SyncCounter();
    }
    int i = 0;
    int j = paramList.size();
    FileLog.logInfo(logTag, "generalOpret()");
    for (int k = 0; k < j; k++)
    {
      UploadRecord localUploadRecord = new UploadRecord();
      localUploadRecord.setTaskId(paramInt);
      localUploadRecord.setFilePath(paramList.get(k));
      localUploadRecord.setFileSize(paramList1.get(k).intValue());
      if (paramArrayOfInt[k] == TccErrorCode.TCC_ERR_NONE.toInt())
      {
        localUploadRecord.setStatus(1);
        i++;
        if (((paramInt == 1) || (paramInt == 2)) && (paramMap != null))
        {
          BackupItem localBackupItem = paramMap.get(paramList.get(k));
          if (localBackupItem != null)
          {
            long l = localBackupItem.checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
            // The checksum travels in createTime, mirroring how EntityData uses timestamp.
            localUploadRecord.setCreateTime(l);
          }
          else
          {
            localUploadRecord.setStatus(2);
            i--;
          }
        }
      }
      else
      {
        localUploadRecord.setStatus(2);
      }
      this.opResults.add(localUploadRecord);
    }
    if (this.stats != null)
    {
      int m;
      if (paramInt == 1)
      {
        m = this.stats.getAddSuccCount() + i;
        this.stats.setAddSuccCount(m);
      }
      else if (paramInt == 2)
      {
        m = this.stats.getMdfSuccCount() + i;
        this.stats.setMdfSuccCount(m);
      }
      else if (paramInt == 3)
      {
        m = this.stats.getDelSuccCount() + i;
        this.stats.setDelSuccCount(m);
      }
    }
  }
  
  /**
   * Produces the same record layout as appendOpResults but performs no store lookup and no
   * counting. Every item gets status 1 when the flag is true and 2 otherwise.
   */
  private void appendSimpleOps(List<String> paramList, List<Integer> paramList1, boolean paramBoolean, int paramInt)
  {
    if ((paramList == null) || (paramList1 == null)) {
      return;
    }
    if (this.opResults == null) {
      this.opResults = new ArrayList();
    }
    int i = paramList.size();
    for (int j = 0; j < i; j++)
    {
      UploadRecord localUploadRecord = new UploadRecord();
      localUploadRecord.setTaskId(paramInt);
      localUploadRecord.setFilePath(paramList.get(j));
      localUploadRecord.setFileSize(paramList1.get(j).intValue());
      if (paramBoolean) {
        localUploadRecord.setStatus(1);
      } else {
        localUploadRecord.setStatus(2);
      }
      this.opResults.add(localUploadRecord);
    }
  }
  
  /**
   * Rereads the given ids from the store in one batch call. A null list gives null.
   */
  private BackupItem[] queryEntities(List<String> paramList)
  {
    BackupItem[] arrayOfBackupItem = null;
    String[] arrayOfString = null;
    if (paramList != null) {
      arrayOfString = paramList.toArray(new String[paramList.size()]);
    }
    if (arrayOfString != null) {
      arrayOfBackupItem = this.contactStore.queryBatch(arrayOfString);
    }
    return arrayOfBackupItem;
  }
  
  /**
   * Stores each written contact's server index and new checksum in the snapshot. Contacts that
   * could not be reread, or whose checksum is 0, are skipped. Nothing happens when the id and
   * index lists differ in length.
   */
  private void updateSnapshot(List<String> paramList, List<Integer> paramList1, Map<String, BackupItem> paramMap)
  {
    int i = paramList != null ? paramList.size() : 0;
    int j = paramList1 != null ? paramList1.size() : 0;
    if (i != j) {
      return;
    }
    Map localMap = this.snapshot.getEntityMap();
    for (int k = 0; k < i; k++) {
      if (paramMap != null)
      {
        BackupItem localBackupItem = paramMap.get(paramList.get(k));
        if (localBackupItem != null)
        {
          String str = localBackupItem.getSourceId();
          long l = localBackupItem.checksum(BackupItem.FilterType.FILTER_CONTACT_NO_GROUP);
          if ((str != null) && (0L != l))
          {
            EntityData localEntityData = (EntityData)localMap.get(str);
            if (localEntityData != null)
            {
              localEntityData.size = paramList1.get(k).intValue();
              localEntityData.timestamp = l;
              localEntityData.deleted = true;
            }
            else
            {
              EntityData localEntityData2 = new EntityData();
              localEntityData2.name = str;
              localEntityData2.size = paramList1.get(k).intValue();
              localEntityData2.timestamp = l;
              localMap.put(str, localEntityData2);
            }
          }
        }
      }
    }
    this.snapshot.setEntityMap(localMap);
  }
  
  /**
   * Removes only the ids whose delete succeeded and that the snapshot still holds.
   */
  private void clearDeleted(List<String> paramList, int[] paramArrayOfInt)
  {
    if ((paramList == null) || (paramArrayOfInt == null) || (paramList.size() != paramArrayOfInt.length)) {
      return;
    }
    Map localMap = this.snapshot.getEntityMap();
    if ((localMap == null) || (localMap.size() == 0)) {
      return;
    }
    int i = paramList.size();
    for (int j = 0; j < i; j++) {
      if ((paramArrayOfInt[j] == TccErrorCode.TCC_ERR_NONE.toInt()) && (localMap.get(paramList.get(j)) != null)) {
        localMap.remove(paramList.get(j));
      }
    }
    this.snapshot.setEntityMap(localMap);
  }
  
  /**
   * Even when unpacking fails, the result map is merged and stored, and the unpack code is
   * returned. A null result map makes mergeSnapshot return null, which then becomes the snapshot's
   * entity map.
   */
  private int handleOpRet2(DataPacket paramDataPacket)
  {
    int i = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    if (this.dataListProcessor == null) {
      this.dataListProcessor = new PackageModel();
    }
    try
    {
      i = this.dataListProcessor.unpackResults(paramDataPacket);
    }
    catch (Exception localException)
    {
      FileLog.logError(logTag, "handleOpRet(DataList dlist)" + localException.toString());
    }
    Map localMap1 = this.dataListProcessor.getResultMap();
    Map localMap2 = mergeSnapshot(this.changeMap, localMap1);
    this.snapshot.setEntityMap(localMap2);
    return i;
  }
  
  /**
   * Applies each server-confirmed result to the snapshot. ADD stores the pending changeMap entry
   * with the server count as its size. MDF copies the pending checksum and MD5 into an existing
   * entry and ignores a missing one. DEL removes the key.
   */
  private Map<String, EntityData> mergeSnapshot(Map<String, EntityData> paramMap, Map<String, ChangeResponse> paramMap1)
  {
    if (paramMap1 == null) {
      return null;
    }
    if (this.snapshot == null) {
      this.snapshot = new ContactMapSyncer(this.account);
    }
    Map localMap = this.snapshot.getEntityMap();
    if (localMap == null) {
      localMap = new HashMap();
    }
    Iterator localIterator = paramMap1.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      String str = (String)localEntry.getKey();
      ChangeResponse localChangeResponse = (ChangeResponse)localEntry.getValue();
      if (localChangeResponse.op == ChangeResponse.ChangeOp.ADD)
      {
        if (paramMap != null)
        {
          EntityData localEntityData3 = paramMap.get(str);
          if (localEntityData3 != null)
          {
            localEntityData3.name = str;
            localEntityData3.size = localChangeResponse.count;
            localMap.put(str, localEntityData3);
          }
        }
      }
      else if (localChangeResponse.op == ChangeResponse.ChangeOp.MDF)
      {
        if (paramMap != null)
        {
          EntityData localEntityData1 = paramMap.get(str);
          if (localEntityData1 != null)
          {
            long l = localEntityData1.timestamp;
            String localObject = localEntityData1.data;
            EntityData localEntityData2 = (EntityData)localMap.get(str);
            if (localEntityData2 != null)
            {
              localEntityData2.timestamp = l;
              localEntityData2.data = localObject;
            }
          }
        }
      }
      else if (localChangeResponse.op == ChangeResponse.ChangeOp.DEL) {
        localMap.remove(str);
      }
    }
    return localMap;
  }
  
  /**
   * An empty result list ends the stream. Otherwise the results are packed and cleared, so each
   * record is sent only once.
   */
  private DataPacket buildOpRetPacket()
  {
    if ((this.opResults == null) || (this.opResults.size() <= 0))
    {
      FileLog.logInfo(logTag, "getOpretDataList() return");
      this.status2 = DataController.DataStatus.DATA_STATUS_END;
      return null;
    }
    FileLog.logInfo(logTag, "getOpretDataList() mOpRetList " + (this.opResults == null ? "null" : Integer.valueOf(this.opResults.size())));
    if (this.dataListProcessor == null) {
      this.dataListProcessor = new PackageModel();
    }
    DataPacket localDataPacket = this.dataListProcessor.packEntities(this.opResults);
    this.opResults.clear();
    return localDataPacket;
  }
  
  private Queue<QueueItem> getPendingQueue()
  {
    return this.pendingQueue;
  }
  
  /**
   * Returns true when the store call yields 0 or 1, and false for any other value.
   */
  @Override
  public boolean isEnd()
  {
    initDao();
    int i = ((SYSContactDao)this.contactStore).delAllContactNotFilterAccountAndName();
    return (i == 1) || (i == 0);
  }
  
  /**
   * Drops all cached state including the snapshot. A new setSyncState is needed before another
   * fast sync.
   */
  @Override
  public void reset()
  {
    this.contactStore = null;this.entityIds = null;this.pendingQueue = null;this.dataListProcessor = null;this.snapshot = null;this.uploadedIds = null;this.changeMap = null;this.groupMap = null;this.indexToKey = null;this.changeList = null;this.opResults = null;this.stats = null;
  }
  
  /**
   * A null state is replaced by an empty ContactMapSyncer for this account, so later snapshot
   * reads do not hit null.
   */
  @Override
  public void setSyncState(SyncState paramSyncState)
  {
    this.snapshot = paramSyncState;
    if (this.snapshot == null) {
      this.snapshot = new ContactMapSyncer(this.account);
    }
  }
}
