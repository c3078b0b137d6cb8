/*
 * Keeps the device's contacts in step with a remote side, in both directions. Upload: getDataBatch
 * reads contact IDs in windows through the contact DAO and diffs each contact against the
 * key-to-ContactEntry add map held by the SyncSession, which queues ADD, MDF or DEL operations.
 * PackageModel packs those operations into batches, and validateBack merges the server's
 * per-operation results back into that map. Download: writeBack2 unpacks server updates into the
 * packer, and dispatchResults writes adds, modifications and deletes to the local database,
 * logging each outcome as a SyncTaskInfo that getUpdateData later packs. setSyncState is expected
 * before the delete and database-write paths, which use the session without a null check.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.defines.ErrorCode;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ChangeRecord;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataMapInfo;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.PhotoInfo;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.RemoteGroupChange;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.entity.SyncOp;
import com.tencent.qqpim.sdk.sync.datasync.dhw.map.PackageModel;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.belnonor.sdk.util.ContactUtil;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.messages.AttachmentListMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ContactDataController extends AbstractDataCtrl
{
  /**
   * Progress state reported by getStatus. It starts at POST in initContext, moves to END once
   * reading and the queue drain are done, and moves to ERROR when a read starts past the end of
   * the ID list.
   */
  private DataSyncCtrl.DataStatus dataStatus = null;
  private IDao contactDao = null;
  /**
   * All contact IDs, loaded once on the first readContacts call and then read in windows from
   * currentReadId; a null value triggers a fresh load.
   */
  private List<String> allIds = null;
  /**
   * FIFO of operations waiting to be sent. prepareRead refills it only when it is empty, so one
   * read window is queued at a time.
   */
  private Queue<SyncOp> uploadQueue = null;
  /**
   * Index into allIds of the next contact to read; it advances per chunk, including chunks whose
   * query returns null.
   */
  private int currentReadId = 0;

  private PackageModel packer = null;
  /**
   * Session holding the persisted key-to-ContactEntry add map and the delete map, set through
   * setSyncState.
   */
  private SyncSession mapDataCtrl = null;
  /**
   * Keys of every contact seen by fast sync across all read windows. handleNeedDel2 treats any
   * mapped key missing here as deleted locally, so this must stay filled until the last window.
   */
  private Map<String, Boolean> contactInDb = null;
  /**
   * One entry per contact key for each queued operation, merged into the session add map once the
   * server reports its index. A later operation for the same key replaces the earlier one.
   */
  private Map<String, ContactEntry> localChanges = null;
  /**
   * Photo MD5 to the contact keys sharing that photo, exposed through getContactMap; it is only
   * filled when the slowSync flag is set.
   */
  private Map<String, PhotoInfo> idPairMap = null;

  /**
   * Server index to local contact key for rows written by the download path; buildDeltaList uses
   * it when a change record carries no key.
   */
  private Map<Integer, String> opIdMap = null;
  /**
   * Change records from the last successful unpack of server updates, read by buildDeltaList.
   */
  private List<ChangeRecord> opList = null;
  /**
   * Per-item outcomes of local database writes, sent and then cleared by getUpdateData.
   */
  private List<SyncTaskInfo> changeLogs = null;
  private int lastError = 0;
  /**
   * Counters for the sync report; getCounter finalises the before and after totals from it.
   */
  private DataBlock syncStat = null;
  /**
   * Number of read contacts dropped by ContactUtil.removeInvalidContacts. getCounter subtracts it
   * from both totals and then zeroes it.
   */
  private int pendingNum = 0;
  /**
   * Set once the read window that reaches the end of allIds has been selected; together with an
   * empty queue it ends the upload.
   */
  private boolean readFinished = false;
  private String userId = null;
  private boolean slowSync = false;

  /**
   * Keeps the user ID so a default MapDataCtrl can be built for it when no session is supplied, or
   * when none exists during a merge.
   */
  public ContactDataController(String str)
  {
    setStage(1);
    this.userId = str;
  }

  @Override
  public void initContext(int paramInt1, int paramInt2, byte[] paramArrayOfByte, Context paramContext)
  {
    super.initContext(paramInt1, paramInt2, paramArrayOfByte, paramContext);
    this.contactDao = null;
    this.allIds = null;
    this.uploadQueue = null;
    this.currentReadId = 0;
    this.packer = null;
    this.changeLogs = null;

    setLastError(0);
    this.readFinished = false;

    // syncStat is replaced here so that counters from an earlier run do not carry into this one.
    this.syncStat = new DataBlock();
    this.syncStat.clear();

    this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_POST;
  }

  public void setSlowSync(boolean paramBoolean)
  {
    this.slowSync = paramBoolean;
  }

  private boolean isSlowSync() {
    return this.slowSync;
  }

  @Override
  public byte[] getDataBatch(int paramInt) {
    Logger.d("ContactDataCtrl", "getData()");
    prepareRead();
    List<SyncOp> localList = pollUploadList(paramInt);
    AttachmentListMessage localAttachmentListMessage = packUploadList(localList);
    byte[] arrayOfByte = encodeDataList(localAttachmentListMessage);
    return arrayOfByte;
  }

  @Override
  public byte[] getUpdateData() {
    AttachmentListMessage localAttachmentListMessage = packLocalChanges();
    byte[] arrayOfByte = encodeDataList(localAttachmentListMessage);
    return arrayOfByte;
  }

  @Override
  public int validateBack(byte[] paramArrayOfByte) {
    Logger.d("ContactDataCtrl", "writeBackOpret");
    AttachmentListMessage localAttachmentListMessage = decodeDataList(paramArrayOfByte);
    return applyOpResults(localAttachmentListMessage);
  }

  @Override
  public int writeBack2(byte[] paramArrayOfByte) {
    Logger.d("ContactDataCtrl", "writeBack()");
    AttachmentListMessage localAttachmentListMessage = decodeDataList(paramArrayOfByte);
    int i;
    // A reply that does not decode is treated as nothing to apply rather than as a failure.
    if (localAttachmentListMessage == null) {
      Logger.d("ContactDataCtrl", "writeBack() dlist == null");
      i = DataSyncCtrl.ResultCode.SUCC.getCode();
    } else {
      i = applyUpdateList(localAttachmentListMessage);
    }
    return i;
  }

  @Override
  public int executeUpdates() {
    return dispatchResults();
  }

  @Override
  public DataSyncCtrl.DataStatus getStatus() {
    return this.dataStatus;
  }

  public Map<String, PhotoInfo> getContactMap() {
    return this.idPairMap;
  }

  /**
   * Builds, from the last server change records, the photo-MD5 groups to add and the keys to
   * delete. An ADD record with an MD5 is grouped under that MD5 unless the session map already
   * holds the same MD5 for its key. For example, two ADD records with MD5 m for keys k1 and k2,
   * neither of them mapped, give {m: [k1, k2]}. A DEL record lists its key only when the map has
   * an entry with a non-null MD5 for it.
   */
  public DataMapInfo buildDeltaList()
  {
    Object localObject = new HashMap();
    ArrayList localArrayList = new ArrayList();
    DataMapInfo localDataMapInfo = new DataMapInfo();
    if (opList != null) {
      Map localMap = mapDataCtrl.getAddMap();
      Iterator localIterator = opList.iterator();
      while (localIterator.hasNext()) {
        ChangeRecord localChangeRecord = (ChangeRecord)localIterator.next();
        if (localChangeRecord != null) {
          String str;
          List<String> list1;
          if ((localChangeRecord.kind == ChangeRecord.ChangeType.ADD) && (!StringUtil.isEmpty(localChangeRecord.md5)))
          {
            str = localChangeRecord.key;
            // Records that came back without a key are resolved through the server index saved by
            // saveIdMapping.
            if ((StringUtil.isEmpty(str)) && (opIdMap != null)) {
              str = (String)opIdMap.get(Integer.valueOf(localChangeRecord.index));
            }
            if (!StringUtil.isEmpty(str)){
              if ((localMap == null) || (localMap.get(str) == null) || (((ContactEntry)localMap.get(str)).md5 == null) || (!((ContactEntry)localMap.get(str)).md5.equals(localChangeRecord.md5))) {
                list1 = (List)((Map)localObject).get(localChangeRecord.md5);
                if (list1 != null) {
                  list1.add(str);
                } else {
                  List localList2 = new ArrayList();
                  localList2.add(str);
                  ((Map)localObject).put(localChangeRecord.md5, localList2);
                }
              }
            }
          }
          // ADD records fall through to here and fail the DEL check, so each record feeds at most
          // one of the two outputs.
          if ((localChangeRecord.kind != ChangeRecord.ChangeType.DEL) || (localMap == null) || (localChangeRecord.key == null)) continue;
          ContactEntry localContactEntry = (ContactEntry)localMap.get(localChangeRecord.key);
          if ((localContactEntry == null) || (localContactEntry.md5 == null)) continue;
          localArrayList.add(localChangeRecord.key);
        }
      }

    }

    localDataMapInfo.setAddMap((Map<String, List<String>>) localObject);
    localDataMapInfo.setDeleteKeys(localArrayList);
    return localDataMapInfo;
  }

  private void setLastError(int paramInt)
  {
    this.lastError = paramInt;
  }

  /**
   * Finalises the before and after totals, excluding invalid contacts from both. With 100 rows
   * now, a countBefore of 98 and a pendingNum of 3, after becomes 97 and before becomes 95.
   * pendingNum is then zeroed, so a second call does not subtract again.
   */
  @Override
  public DataBlock getCounter() {
    ensureDao();
    if (this.syncStat == null) {
      this.syncStat = new DataBlock();
    }
    int i = this.contactDao.queryNumber() - this.pendingNum;
    int j = this.syncStat.getCountBefore() - this.pendingNum;

    Logger.d("ContactDataCtrl", "before sync " + j);
    Logger.d("ContactDataCtrl", "after sync " + i);

    this.syncStat.setCountAfter(i);
    this.syncStat.setCountBefore(j);
    this.syncStat.setPendingNum(this.pendingNum);

    this.pendingNum = 0;

    return this.syncStat;
  }

  private void prepareRead()
  {
    // Reads only when the queue is empty, so each batch from readContacts is fully handed out
    // before the next window is loaded.
    if ((this.uploadQueue == null) || (this.uploadQueue.size() == 0)) {
      ensureDao();
      readNeedUploadList2();
    }
  }

  private void ensureDao()
  {
    // DAO type 1 is obtained lazily. Every database path calls this first because reset and
    // initContext drop the DAO.
    if (this.contactDao == null)
      this.contactDao = DaoFactory.getDaoByType(1, getContext());
  }

  /**
   * Reads the next window and turns it into queued operations: diffed against the session map when
   * isPostOp is true, plain adds otherwise. An empty window ends the upload, and in the post-op
   * case it still queues deletes for mapped contacts that were not seen.
   */
  private void readNeedUploadList2()
  {
    List elist = readContacts();
    if ((elist == null) || (elist.size() == 0)) {
      Logger.d("ContactDataCtrl", "readNeedUploadList() elist == null || elist.size() == 0");
      this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_END;
      if (isPostOp())
        handleNeedDel2();
    }
    else {
      if (this.uploadQueue == null)
        this.uploadQueue = new LinkedList();
      if (isPostOp())
        handleFastSync2(elist);
      else
        handleSlowSync2(elist);
    }
  }

  /**
   * Queues every contact as an ADD and records it in localChanges. With the slowSync flag set, it
   * also computes the photo MD5, attaches it as the op property and groups it in idPairMap.
   */
  private void handleSlowSync2(List<SyncItem> items)
  {
    Logger.d("ContactDataCtrl", "handleSlowSync()");
    if ((items == null) || (items.size() == 0))
      return;
    Iterator localIterator;
    SyncItem localContactData;
    if (isSlowSync()){
      for (localIterator = items.iterator(); localIterator.hasNext(); ) {
        localContactData = (SyncItem)localIterator.next();
        // The value from estimateSize is what this class stores and compares as an entry's
        // timestamp, here and in the diff, change-log and map-update paths.
        long l1 = localContactData.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP);
        String str1 = computePhotoMd5(localContactData);
        addToIdMap(str1, localContactData.getKey());
        SyncOp localSyncItem1 = buildOp(localContactData, l1, 0, str1, SyncOp.OpType.ADD);
        this.uploadQueue.offer(localSyncItem1);
        saveLocalChange(localContactData.getKey(), l1, str1, SyncOp.OpType.ADD);
      }
    }
    else{
      for(localIterator = items.iterator(); localIterator.hasNext();) {
        localContactData = (SyncItem)localIterator.next();
        long l2 = localContactData.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP);
        SyncOp localSyncItem2 = buildOp(localContactData, l2, 0, null, SyncOp.OpType.ADD);
        this.uploadQueue.offer(localSyncItem2);
        saveLocalChange(localContactData.getKey(), l2, null, SyncOp.OpType.ADD);
      }
    }
  }

  /**
   * Diffs a read window against the session add map. Unknown keys become ADD, and keys whose
   * stored timestamp differs from the current estimateSize value become MDF with the stored server
   * index. With no session or an empty map, it falls back to queuing everything as ADD. Deletes
   * are only derived after the last window, when contactInDb holds every key read.
   */
  private void handleFastSync2(List<SyncItem> items)
  {
    Logger.d("ContactDataCtrl", "handleFastSync()");
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    if (mapDataCtrl == null) {
      Logger.d("ContactDataCtrl", "handleFastSync() mMapDataCtrl == null");
      handleSlowSync2(items);
    } else {
      Map localMap = mapDataCtrl.getAddMap();
      if ((localMap == null) || (localMap.size() == 0)) {
        Logger.d("ContactDataCtrl", "handleFastSync() mMap == null || mMap.size() == 0");
        handleSlowSync2(items);
      } else {
        Logger.d("ContactDataCtrl", "handleFastSync() map num = " + localMap.size());
        if (this.contactInDb == null) {
          this.contactInDb = new HashMap();
        }
        Iterator localIterator;
        SyncItem localSyncItem2;
        ContactEntry localContactEntry;
        if (isSlowSync()){
          for (localIterator = items.iterator(); localIterator.hasNext(); ) {
            localSyncItem2 = (SyncItem)localIterator.next();
            String str = computePhotoMd5(localSyncItem2);
            addToIdMap(str, localSyncItem2.getKey());
            // The key is marked before the diff, so a contact with no change still counts as
            // present for the delete pass.
            this.contactInDb.put(localSyncItem2.getKey(), Boolean.valueOf(true));
            long l1 = localSyncItem2.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP);
            localContactEntry = (ContactEntry)localMap.get(localSyncItem2.getKey());
            if (localContactEntry == null) {
              SyncOp localSyncItem1 = buildOp(localSyncItem2, l1, 0, str, SyncOp.OpType.ADD);
              this.uploadQueue.offer(localSyncItem1);
              saveLocalChange(localSyncItem2.getKey(), l1, str, SyncOp.OpType.ADD);
            }
            else if (localContactEntry.timestamp != l1) {
              SyncOp localSyncItem3 = buildOp(localSyncItem2, l1, localContactEntry.index, str, SyncOp.OpType.MDF);
              this.uploadQueue.offer(localSyncItem3);
              saveLocalChange(localSyncItem2.getKey(), l1, str, SyncOp.OpType.MDF);
            }
            else if ((localContactEntry.md5 != null) && (str != null)) {
              if (!localContactEntry.md5.equals(str)) {
                SyncOp localSyncItem4 = buildOp(localSyncItem2, l1, localContactEntry.index, str, SyncOp.OpType.MDF);
                this.uploadQueue.offer(localSyncItem4);
                saveLocalChange(localSyncItem2.getKey(), l1, str, SyncOp.OpType.MDF);
              }
            } else if ((localContactEntry.md5 != null) && (str == null)) {
              SyncOp localSyncItem5 = buildOp(localSyncItem2, l1, localContactEntry.index, str, SyncOp.OpType.MDF);
              this.uploadQueue.offer(localSyncItem5);
              saveLocalChange(localSyncItem2.getKey(), l1, str, SyncOp.OpType.MDF);
            }
            else {
              // Only the case with no stored MD5 reaches here, so this skips contacts that have no
              // photo on either side.
              if ((localContactEntry.md5 != null) || (str == null)) continue;
              SyncOp localSyncItem6 = buildOp(localSyncItem2, l1, localContactEntry.index, str, SyncOp.OpType.MDF);
              this.uploadQueue.offer(localSyncItem6);
              saveLocalChange(localSyncItem2.getKey(), l1, str, SyncOp.OpType.MDF);
            }
          }
        }
        else for (localIterator = items.iterator(); localIterator.hasNext(); ) {
          localSyncItem2 = (SyncItem)localIterator.next();
          this.contactInDb.put(localSyncItem2.getKey(), Boolean.valueOf(true));
          long l2 = localSyncItem2.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP);
          localContactEntry = (ContactEntry)localMap.get(localSyncItem2.getKey());
          if (localContactEntry == null) {
            SyncOp localSyncItem7 = buildOp(localSyncItem2, l2, 0, null, SyncOp.OpType.ADD);
            this.uploadQueue.offer(localSyncItem7);
            saveLocalChange(localSyncItem2.getKey(), l2, null, SyncOp.OpType.ADD);
          }
          else if (localContactEntry.timestamp != l2) {
            SyncOp localSyncItem8 = buildOp(localSyncItem2, l2, localContactEntry.index, null, SyncOp.OpType.MDF);
            this.uploadQueue.offer(localSyncItem8);
            saveLocalChange(localSyncItem2.getKey(), l2, null, SyncOp.OpType.MDF);
          }
        }

        // Only the last window can decide deletes, because earlier windows have not yet marked the
        // remaining contacts.
        if (isReadFinished())
          handleNeedDel2();
      }
    }
  }

  /**
   * Appends a contact key to the list for its photo MD5, creating the group on first sight. A null
   * MD5 or key is ignored, and the same key is appended again if it is passed twice.
   */
  private void addToIdMap(String paramString1, String paramString2) {
    if ((paramString1 == null) || (paramString2 == null)) {
      return;
    }
    if (this.idPairMap == null) {
      this.idPairMap = new HashMap();
    }
    PhotoInfo localPhotoInfo = (PhotoInfo)this.idPairMap.get(paramString1);
    if (localPhotoInfo != null) {
      if (localPhotoInfo.contactIds == null) {
        localPhotoInfo.contactIds = new ArrayList();
      }
      localPhotoInfo.contactIds.add(paramString2);
    } else {
      localPhotoInfo = new PhotoInfo();
      localPhotoInfo.photoMd5 = paramString1;
      localPhotoInfo.contactIds = new ArrayList();
      localPhotoInfo.contactIds.add(paramString2);
      this.idPairMap.put(paramString1, localPhotoInfo);
    }
  }

  /**
   * Creates a dirty operation that carries the source item. The server index is set only for MDF
   * and DEL and the timestamp only for ADD and MDF, so ADD ops carry no index. The MD5, when
   * given, becomes the op property. ADD and DEL also bump the matching counter in syncStat.
   */
  private SyncOp buildOp(SyncItem paramContactData, long paramLong, int paramInt, String paramString, SyncOp.OpType paramOpType) {
    if (paramContactData == null) {
      return null;
    }
    SyncOp localSyncItem = new SyncOp();

    localSyncItem.setOpType(paramOpType);
    localSyncItem.setKey(paramContactData.getKey());

    if ((paramOpType == SyncOp.OpType.MDF) || (paramOpType == SyncOp.OpType.DEL)) {
      localSyncItem.setIndex(paramInt);
    }
    if ((paramOpType == SyncOp.OpType.ADD) || (paramOpType == SyncOp.OpType.MDF)) {
      localSyncItem.setTimestamp(paramLong);
    }
    if (this.syncStat != null) {
      if (paramOpType == SyncOp.OpType.DEL)
        this.syncStat.delCounter += 1;
      else if (paramOpType == SyncOp.OpType.ADD) {
        this.syncStat.addCounter += 1;
      }
    }
    localSyncItem.setDirty(true);
    localSyncItem.setSourceItem(paramContactData);

    if (paramString != null) {
      localSyncItem.setHasProperty(true);
      localSyncItem.setProperty(paramString);
    }
    return localSyncItem;
  }

  /**
   * Returns the hex MD5 of the contact's photo bytes, or null when there are none. The item must
   * be a ContactData, since it is cast without a check.
   */
  private String computePhotoMd5(SyncItem paramContactData) {
    String localObject = null;
    byte[] arrayOfByte = ((ContactData)paramContactData).getPhotoBytes();
    if (arrayOfByte != null) {
      localObject = Md5Utils.md5HexOfBytes(arrayOfByte);
    }
    return localObject;
  }

  /**
   * Stores what to merge for a key once the upload is confirmed: the timestamp, the MD5 with dirty
   * false when one is present, and the entry state matching the op type.
   */
  private void saveLocalChange(String paramString1, long paramLong, String paramString2, SyncOp.OpType paramOpType) {
    ContactEntry localContactEntry = new ContactEntry();

    localContactEntry.key = paramString1;
    localContactEntry.timestamp = paramLong;
    if (paramString2 != null) {
      localContactEntry.dirty = false;
      localContactEntry.md5 = paramString2;
    }
    if (paramOpType == SyncOp.OpType.ADD)
      localContactEntry.state = ContactEntry.EntryState.ADD;
    else if (paramOpType == SyncOp.OpType.MDF)
      localContactEntry.state = ContactEntry.EntryState.MDF;
    else if (paramOpType == SyncOp.OpType.DEL) {
      localContactEntry.state = ContactEntry.EntryState.DEL;
    }
    if (this.localChanges == null)
      this.localChanges = new HashMap();
    this.localChanges.put(paramString1, localContactEntry);
  }

  /**
   * Queues a DEL for each session map entry whose key was not marked in contactInDb, using the
   * stored key and index. If no window marked anything, every mapped contact is queued for
   * deletion. Returns without change when the session has no add map.
   */
  private void handleNeedDel2()
  {
    Logger.d("ContactDataCtrl", "handleNeedDel()");
    Map localMap = mapDataCtrl.getAddMap();
    if (localMap == null) {
      return;
    }
    if (this.uploadQueue == null) {
      this.uploadQueue = new LinkedList();
    }
    Object localObject = localMap.entrySet();
    Boolean localBoolean = Boolean.valueOf(false);
    if (this.contactInDb == null) {
      this.contactInDb = new HashMap();
    }
    Logger.d("ContactDataCtrl", "contactInDb size " + this.contactInDb.size());
    Iterator localIterator = ((Set)localObject).iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localBoolean = (Boolean)this.contactInDb.get(localEntry.getKey());
      if (localBoolean == null) {
        ContactEntry localContactEntry = (ContactEntry)localEntry.getValue();
        if (localContactEntry != null) {
          SyncOp localSyncItem = new SyncOp();
          localSyncItem.setOpType(SyncOp.OpType.DEL);
          localSyncItem.setKey(localContactEntry.key);
          localSyncItem.setIndex(localContactEntry.index);
          this.uploadQueue.offer(localSyncItem);
          // Uses timestamp 0 and no MD5, since the entry only signals removal.
          saveLocalChange(localContactEntry.key, 0L, null, SyncOp.OpType.DEL);
        }
      }
    }
  }

  /**
   * Returns the valid contacts of the next read window, at most getReadLimit IDs, queried in
   * chunks of getQueryBatchSize. For example, with 250 IDs, limit 100, chunk 40 and currentReadId
   * 200, the remaining 50 fit the limit, so the read is marked finished and chunks 200-240 and
   * 240-250 are queried. Returns null when there are no IDs at all, and an empty list with ERROR
   * status when called past the end.
   */
  public List<SyncItem> readContacts() {
    List localObject1 = null;
    if (this.allIds == null) {
      ensureDao();
      // The first call also snapshots the database count as countBefore and resets pendingNum for
      // the run.
      this.allIds = this.contactDao.getAllEntityId(null, false);

      if ((this.allIds == null) || (this.allIds.size() == 0)) {
        Logger.d("ContactDataCtrl", "getEntityData() mAllId == null || mAllId.size() == 0");

        notifyListener(1, 2, 0, 0, null);
        this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_END;
        setLastError(DataSyncCtrl.ResultCode.READ_DB_ALLID_NULLORZERO.getCode());
        return localObject1;
      }
      int allSize = this.allIds.size();
      int queryNumber = this.contactDao.queryNumber();
      this.pendingNum = 0;
      if (this.syncStat != null) {
        this.syncStat.setCountBefore(queryNumber);
      }
      Logger.d("ContactDataCtrl", "getEntityData() allSize=" + allSize + " contactNumByQueryNum=" + queryNumber);
      // A mismatch between the ID list and the row count is only logged; the ID list drives the
      // read.
      if (allSize != queryNumber) {
        Logger.e("ContactDataCtrl", "getEntityData() error occur allSize=" + allSize + " contactNumByQueryNum=" + queryNumber);
      }
      notifyListener(1, 0, allSize, 0, null);
    }

    int i = this.allIds.size();
    Logger.d("ContactDataCtrl", "getEntityData() allIdSize = " + i);
    int j = getReadLimit();
    int k = getQueryBatchSize();

    localObject1 = new ArrayList();
    if (i - this.currentReadId > 0) {
      Logger.d("ContactDataCtrl", "getEntityData() remain = " + (i - this.currentReadId));
      int m = this.currentReadId;

      // The final window is clipped to what remains, and the read counts as finished from here
      // even if a later chunk query fails.
      if (i - this.currentReadId <= j) {
        j = i - this.currentReadId;
        setReadFinished(true);
      }

      SyncItem.FilterType localFilterType = SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO;
      int n = 0;
      while (j > 0) {
        // A short last chunk ends at m + j instead of a full batch.
        if (j < k)
          n = m + j;
        else
          n = m + k;
        int i1 = n - m;
        Logger.d("ContactDataCtrl", "mAllId.subList(" + m + ", " + n + ")");
        List<String> localObject2 = this.allIds.subList(m, n);
        // The filter depends on the slowSync flag, which also decides whether photo MD5s are
        // computed from the returned items.
        localFilterType = isSlowSync() ? SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP : SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO_NO_PHOTOMD5_NO_GROUP;
        List<SyncItem> localObject3 = ((SYSContactDao)this.contactDao).queryContacts(localObject2, localFilterType);

        // A failed chunk is skipped but still counted as read, so the window always advances.
        if (localObject3 == null) {
          Logger.d("ContactDataCtrl", "getEntityData read = null");
          this.currentReadId += i1;
          j -= i1;
          m += i1;
          continue;
        }
        int p = localObject3.size();
        Logger.d("ContactDataCtrl", "getEntityData read = " + p);
        List localObject4 = ContactUtil.removeInvalidContacts(localObject3);
        // Dropped contacts are counted so that getCounter can exclude them from the totals.
        this.pendingNum += p - localObject4.size();

        Logger.d("ContactDataCtrl", "illegal contact number in this query " + (p - localObject4.size()));
        localObject1.addAll(localObject4);
        this.currentReadId += n - m;
        notifyListener(1, 1, i, n, null);

        j -= n - m;
        m += i1;
      }
      if (isReadFinished())
        notifyListener(1, 2, i, n, null);
    }
    else
    {
      Logger.d("ContactDataCtrl", "getEntityData() error : mCurrentReadId = " + this.currentReadId);
      setLastError(DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode());
      this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_ERROR;
    }
    return localObject1;
  }

  public boolean isReadFinished()
  {
    return this.readFinished;
  }
  private void setReadFinished(boolean paramBoolean) {
    this.readFinished = paramBoolean;
  }
  /**
   * Removes up to paramInt operations from the head of the queue, and returns null when the queue
   * is absent or empty. The status becomes END once the read has finished and the queue is
   * drained; an empty queue before that leaves the status unchanged.
   */
  private List<SyncOp> pollUploadList(int paramInt) {
    List localObject = null;
    Queue localQueue = getPendingQueue();
    if ((localQueue == null) || (localQueue.size() == 0)) {
      Logger.d("ContactDataCtrl", "getData() no data");

      if (isReadFinished()) {
        this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_END;
      }

    }
    else
    {
      Logger.d("ContactDataCtrl", "needUploadContact.size() = " + localQueue.size());

      localObject = new ArrayList();
      for (int i = 0; (i < paramInt) && (localQueue.peek() != null); i++)
        ((List)localObject).add(localQueue.poll());
      if ((this.readFinished) && (localQueue.size() == 0))
        this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_END;
      if (((List)localObject).size() > 0) {
        notifyListener(1, 9, 0, 0, null);
      }
    }
    return localObject;
  }

  /**
   * Packs the polled ops into one message and adds their number to sentCount. Any throwable from
   * packing yields null, after sentCount has already been increased.
   */
  private AttachmentListMessage packUploadList(List<SyncOp> paramList) {
    AttachmentListMessage localAttachmentListMessage = null;
    if ((paramList == null) || (paramList.size() == 0)) {
      return localAttachmentListMessage;
    }

    if (this.syncStat != null) {
      int i = this.syncStat.getSentCount();
      this.syncStat.setSentCount(i + paramList.size());
    }
    if (this.packer == null) {
      this.packer = new PackageModel();
    }
    try {
      localAttachmentListMessage = this.packer.packOps(paramList);
    }
    catch (Throwable localThrowable)
    {
    }
    return localAttachmentListMessage;
  }

  /**
   * Unpacks server updates into the packer. Fewer than 200 updates stay buffered with SUCC
   * returned, leaving them for executeUpdates; 200 or more are applied at once. An exception
   * leaves the result at UNPACKAGE_ERROR and opList unchanged.
   */
  private int applyUpdateList(AttachmentListMessage paramAttachmentListMessage)
  {
    if (this.packer == null) {
      this.packer = new PackageModel();
    }

    int i = DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
    try
    {
      i = this.packer.unpackUpdates(paramAttachmentListMessage);
    }
    catch (Exception localException1)
    {
      Logger.d("ContactDataCtrl", "generateUpdateList() e = " + localException1.toString());
    }
    if (i == DataSyncCtrl.ResultCode.SUCC.getCode())
    {
      this.opList = this.packer.getOpList();
      if (this.packer.getUpdateCount() < 200) {
        i = DataSyncCtrl.ResultCode.SUCC.getCode();
      } else {
        i = dispatchResults();
      }
    }
    return i;
  }

  /**
   * Applies buffered adds, modifications and deletes in that order, then clears the packer. An
   * empty list makes its executor return ERROR_NONE, which counts as success here. Only
   * EXE_DB_ERROR from any of the three fails the whole call, and the later steps still run after
   * an earlier one fails.
   */
  private int dispatchResults() {
    if (this.packer == null) {
      return DataSyncCtrl.ResultCode.SUCC.getCode();
    }

    // The listener is notified only when at least one of the three lists has items.
    if (((this.packer.getAddItems() != null) && (this.packer.getAddItems().size() > 0)) || ((this.packer.getModItems() != null) && (this.packer.getModItems().size() > 0)) || ((this.packer.getDelItems() != null) && (this.packer.getDelItems().size() > 0)))
    {
      notifyListener(1, 10, 0, 0, null);
    }
    if (this.syncStat != null) {
      // addCount and modCount count received items before execution, unlike addNum and modNum,
      // which count successes.
      this.syncStat.addCount += (this.packer.getAddItems() == null ? 0 : this.packer.getAddItems().size());
      this.syncStat.modCount += (this.packer.getModItems() == null ? 0 : this.packer.getModItems().size());
    }
    int i = executeAdd(this.packer.getAddItems(), this.packer.getAddIds());
    int j = executeModify(this.packer.getModItems(), this.packer.getModIds());
    int k = executeDelete(this.packer.getDelItems(), this.packer.getDelIds());

    this.packer.clear();

    return (i == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) || (j == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) || (k == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) ? DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode() : DataSyncCtrl.ResultCode.SUCC.getCode();
  }

  /**
   * Inserts server-added contacts. Items and server IDs are parallel lists and must match in size,
   * or nothing is done. In the post-op case, an ID already in the session delete map is not
   * inserted but is logged as a successful add.
   */
  private int executeAdd(List<SyncItem> paramList, List<Integer> paramList1) {
    if ((paramList == null) || (paramList.size() == 0) || (paramList1 == null) || (paramList1.size() != paramList.size())) {
      Logger.d("ContactDataCtrl", "exeAdd() size = 0");
      return DataSyncCtrl.ResultCode.ERROR_NONE.getCode();
    }

    ensureDao();
    int i = paramList.size();
    Logger.d("ContactDataCtrl", "exeAdd() size = " + i);
    Map localMap1;
    List localArrayList5;
    List localList;
    int[] arrayOfInt;
    if (isPostOp()) {
      localMap1 = this.mapDataCtrl.getDeleteMap();
      if ((localMap1 != null) && (localMap1.size() > 0)){
        localArrayList5 = null;
        localList = null;

        // Walks backwards so that removing index m from both parallel lists does not shift the
        // entries still to visit.
        for (int m = i - 1; m >= 0; m--){
          if (localMap1.get(paramList1.get(m)) != null){

            if (localArrayList5 == null){
              localArrayList5 = new ArrayList();
            }
            if (localList == null) {
              localList = new ArrayList();
            }
            localArrayList5.add(((SyncItem)paramList.get(m)).getKey());
            paramList.remove(m);
            localList.add(paramList1.get(m));
            paramList1.remove(m);
          }
        }
        appendChangeLogsSimple(localArrayList5, localList, true, 1);
      }
    }

    if (paramList.size() != 0) {
      localArrayList5 = new ArrayList();
      arrayOfInt = new int[paramList.size()];
      // The DAO fills in the new local keys and a result code per item, which recordOpResults
      // pairs with the server IDs.
      if (!this.contactDao.add(paramList, localArrayList5, arrayOfInt))
        return DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
      recordOpResults(localArrayList5, paramList1, arrayOfInt, 1);
    }

    // Progress reports the original count, including items filtered out above.
    notifyListener(1, 4, i, i, null);
    return DataSyncCtrl.ResultCode.SUCC.getCode();
  }

  /**
   * Applies server modifications. In the post-op case with a non-empty delete map, items whose ID
   * is not in it are inserted as new contacts instead of updated, and are logged as modifications.
   * The rest are updated in place.
   */
  private int executeModify(List<SyncItem> paramList, List<Integer> paramList1) {
    if ((paramList == null) || (paramList.size() == 0) || (paramList1 == null) || (paramList1.size() != paramList.size())) {
      Logger.d("ContactDataCtrl", "exeMdf() size = 0");
      return DataSyncCtrl.ResultCode.ERROR_NONE.getCode();
    }
    ensureDao();
    int i = paramList.size();
    Logger.d("ContactDataCtrl", "exeMdf() size = " + i);
    Map localMap1;
    List localList2;
    List localList3;
    int[] arrayOfInt2;
    if (isPostOp()) {
      localMap1 = this.mapDataCtrl.getDeleteMap();
      if ((localMap1 != null) && (localMap1.size() > 0)) {
        localList2 = null;
        localList3 = null;
        for (int i2 = i - 1; i2 >= 0; i2--)
          if (localMap1.get(paramList1.get(i2)) == null) {
            if (localList2 == null) {
              localList2 = new ArrayList();
            }
            if (localList3 == null) {
              localList3 = new ArrayList();
            }
            localList3.add(paramList1.get(i2));
            paramList1.remove(i2);
            localList2.add(paramList.get(i2));
            paramList.remove(i2);
          }

        if ((localList2 != null) && (localList2.size() > 0)) {
          List<String> localList4 = new ArrayList<String>();
          arrayOfInt2 = new int[localList2.size()];

          if (!this.contactDao.add(localList2, localList4, arrayOfInt2)) {
            return DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
          }
          recordOpResults(localList4, localList3, arrayOfInt2, 2);
        }
      }
    }

    int i1 = paramList.size();
    if (i1 > 0) {
      arrayOfInt2 = new int[paramList.size()];
      if (!this.contactDao.update(paramList, arrayOfInt2)) {
        return DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
      }

      // update reports results only by position, so local keys are rebuilt from the items, with
      // null for a null item.
      List<String> localKeys = new ArrayList<String>();
      for (int i2 = 0; i2 < i1; i2++) {
        SyncItem localSyncItem3 = (SyncItem)paramList.get(i2);
        String str = null;
        if (localSyncItem3 != null) {
          str = localSyncItem3.getKey();
        }
        localKeys.add(str);
      }
      recordOpResults(localKeys, paramList1, arrayOfInt2, 2);
    }
    notifyListener(1, 4, i1, i1, null);

    return DataSyncCtrl.ResultCode.SUCC.getCode();
  }

  /**
   * Deletes contacts by local key. In the post-op case with a non-empty delete map, keys whose ID
   * is not in it are not deleted but are logged as successful deletes. A delete that does not
   * report ACTION_SUCCEED fails the whole call.
   */
  private int executeDelete(List<String> paramList, List<Integer> paramList1) {
    if ((paramList == null) || (paramList.size() == 0)) {
      Logger.d("ContactDataCtrl", "exeDel() size = 0");
      return DataSyncCtrl.ResultCode.ERROR_NONE.getCode();
    }
    ensureDao();
    int i = paramList.size();
    Logger.d("ContactDataCtrl", "exeDel() size = " + i);
    Map localMap2;
    List localList1;
    List localList3;
    if (isPostOp()) {
      localMap2 = this.mapDataCtrl.getDeleteMap();
      if ((localMap2 != null) && (localMap2.size() > 0)) {
        localList1 = null;
        localList3 = null;

        for (int n = i - 1; n >= 0; n--)
          if (localMap2.get(paramList1.get(n)) == null) {
            if (localList1 == null) {
              localList1 = new ArrayList();
            }
            if (localList3 == null) {
              localList3 = new ArrayList();
            }
            localList1.add(paramList.get(n));
            paramList.remove(n);
            localList3.add(paramList1.get(n));
            paramList1.remove(n);
          }

        appendChangeLogsSimple(localList1, localList3, true, 3);
      }
    }

    int i1 = paramList.size();
    if (i1 > 0) {
      IDao.ENUM_IDaoReturnValue localENUM_IDaoReturnValue = this.contactDao.delete((String[])paramList.toArray(new String[i1]));
      if (localENUM_IDaoReturnValue != IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED) {
        return DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode();
      }

      List<String> localList2 = new ArrayList<String>();
      int[] arrayOfInt1 = new int[i1];
      // recordOpResults runs on every pass, but its size check passes only on the last one, when
      // localList2 holds all i1 keys, so results are recorded once.
      for (int i2 = 0; i2 < i1; i2++) {
        localList2.add(paramList.get(i2));
        if (localENUM_IDaoReturnValue == IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED)
          arrayOfInt1[i2] = ErrorCode.TCC_ERR_NONE.getValue();
        else {
          arrayOfInt1[i2] = ErrorCode.TCC_ERR.getValue();
        }
        recordOpResults(localList2, paramList1, arrayOfInt1, 3);
      }
    }
    notifyListener(1, 4, i1, i1, null);

    return DataSyncCtrl.ResultCode.SUCC.getCode();
  }

  /**
   * Records the outcome of one database write batch; keys, server IDs and result codes are
   * parallel and must match in length. Kind 3 is a delete: it is logged and succeeded keys are
   * dropped from the session map. Kinds 1 and 2 re-query the written contacts and index them by
   * key, which supplies the logged timestamp and the session map update.
   */
  private void recordOpResults(List<String> paramList, List<Integer> paramList1, int[] paramArrayOfInt, int paramInt) {
    if ((paramList == null) || (paramList1 == null) || (paramArrayOfInt == null) || (paramList.size() != paramList1.size()) || (paramList.size() != paramArrayOfInt.length)){
      return;
    }
    saveIdMapping(paramList, paramList1);

    if (paramInt == 3) {
      appendChangeLogs(paramList, paramList1, paramArrayOfInt, paramInt, null);
      removeSucceeded(paramList, paramArrayOfInt);
    } else  {
      SyncItem[] arrayOfSyncItem = queryContactsByIds(paramList);
      Map localMap = new HashMap();
      if (arrayOfSyncItem != null) {
        SyncItem[] arrayOfSyncItem1 = arrayOfSyncItem;
        int m = arrayOfSyncItem1.length;
        for (int n = 0; n < m; n++) {
          SyncItem localSyncItem = arrayOfSyncItem1[n];
          if ((localSyncItem == null) || (TextUtils.isEmpty(localSyncItem.getKey())))
            continue;
          localMap.put(localSyncItem.getKey(), localSyncItem);
        }
      }
      appendChangeLogs(paramList, paramList1, paramArrayOfInt, paramInt, localMap);
      updateLocalMap(paramList, paramList1, paramArrayOfInt, localMap);
    }
  }

  /**
   * Remembers server ID to local key for each pair with both values present; a later pair for the
   * same ID overwrites the earlier one.
   */
  private void saveIdMapping(List<String> paramList, List<Integer> paramList1) {
    int m = paramList.size();

    if (this.opIdMap == null) {
      this.opIdMap = new HashMap();
    }
    for (int n = 0; n < m; n++) {
      if ((paramList1.get(n) == null) || (paramList.get(n) == null))
        continue;
      this.opIdMap.put(paramList1.get(n), paramList.get(n));
    }
  }

  /**
   * Adds one SyncTaskInfo per item, with the kind, the key as name and the server ID as state;
   * status is 1 for success and 2 otherwise. A successful add or modify whose contact is not found
   * again is downgraded to 2. For example, three adds with codes ok, failed, ok, where the third
   * is not found again, give statuses 1, 2, 2 and add 1 to addNum.
   */
  private void appendChangeLogs(List<String> paramList, List<Integer> paramList1, int[] paramArrayOfInt, int paramInt, Map<String, SyncItem> paramMap)
  {
    if (this.changeLogs == null) {
      this.changeLogs = new ArrayList();
    }
    if (this.syncStat == null) {
      this.syncStat = new DataBlock();
    }
    int m = paramList.size();
    int n = 0;
    for (int i1 = 0; i1 < m; i1++) {
      SyncTaskInfo localSyncTaskInfo = new SyncTaskInfo();
      localSyncTaskInfo.setRetryCount(paramInt);
      localSyncTaskInfo.setName((String)paramList.get(i1));
      localSyncTaskInfo.setState(((Integer)paramList1.get(i1)).intValue());
      if (paramArrayOfInt[i1] == ErrorCode.TCC_ERR_NONE.getValue()) {
        localSyncTaskInfo.setStatus(1);
        n++;
        if (((paramInt == 1) || (paramInt == 2)) && (paramMap != null)) {
          SyncItem localSyncItem = (SyncItem)paramMap.get(paramList.get(i1));
          if (localSyncItem != null)
            localSyncTaskInfo.setTimestamp(localSyncItem.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP));
          else {
            localSyncTaskInfo.setStatus(2);
            n--;
          }
        }
      }
      else {
        localSyncTaskInfo.setStatus(2);
      }
      this.changeLogs.add(localSyncTaskInfo);
    }

    if (this.syncStat != null) {
      if (paramInt == 1) {
        int i2 = this.syncStat.getAddNum() + n;
        this.syncStat.setAddNum(i2);
      } else if (paramInt == 2) {
        int i3 = this.syncStat.getModNum() + n;
        this.syncStat.setModNum(i3);
      } else if (paramInt == 3) {
        int i4 = this.syncStat.getDelNum() + n;
        this.syncStat.setDelNum(i4);
      }
    }
  }

  /**
   * Logs items handled without a database write, all with the status given by the flag. Unlike
   * appendChangeLogs, it sets no timestamp and leaves the counters alone.
   */
  private void appendChangeLogsSimple(List<String> paramList, List<Integer> paramList1, boolean paramBoolean, int paramInt)
  {
    if ((paramList == null) || (paramList1 == null)) {
      return;
    }
    if (this.changeLogs == null) {
      this.changeLogs = new ArrayList();
    }
    int m = paramList.size();
    for (int n = 0; n < m; n++) {
      SyncTaskInfo localSyncTaskInfo = new SyncTaskInfo();
      localSyncTaskInfo.setRetryCount(paramInt);
      localSyncTaskInfo.setName((String)paramList.get(n));
      localSyncTaskInfo.setState(((Integer)paramList1.get(n)).intValue());

      if (paramBoolean)
        localSyncTaskInfo.setStatus(1);
      else {
        localSyncTaskInfo.setStatus(2);
      }
      this.changeLogs.add(localSyncTaskInfo);
    }
  }

  /**
   * Looks up the written contacts by key; returns null for a null list.
   */
  private SyncItem[] queryContactsByIds(List<String> paramList) {
    SyncItem[] arrayOfContactData1 = null;
    String[] arrayOfString1 = null;
    if (paramList != null) {
      arrayOfString1 = (String[])paramList.toArray(new String[paramList.size()]);
    }

    if (arrayOfString1 != null) {
      arrayOfContactData1 = this.contactDao.queryBatch(arrayOfString1);
    }
    return arrayOfContactData1;
  }

  /**
   * Keeps the session add map in step with rows the download path wrote. An existing entry gets
   * the server ID as index, the new timestamp and dirty true; an unknown key gets a new entry.
   * Contacts not found again, or with a null key or a zero timestamp value, are skipped.
   */
  private void updateLocalMap(List<String> paramList, List<Integer> paramList1, int[] paramArrayOfInt, Map<String, SyncItem> paramMap)
  {
    int i1;
    if (paramList == null)
      i1 = 0;
    else {
      i1 = paramList.size();
    }
    int m = paramList1 == null ? 0 : paramList1.size();
    if (i1 != m) {
      return;
    }
    Map localMap = this.mapDataCtrl.getAddMap();
    for (int n = 0; n < i1; n++) {
      if (paramMap == null)
        continue;
      SyncItem localSyncItem = (SyncItem)paramMap.get(paramList.get(n));
      if (localSyncItem == null)
        continue;
      String str = localSyncItem.getKey();
      long l = localSyncItem.estimateSize(SyncItem.FilterType.FILTER_CONTACT_NO_GROUP);
      if ((str == null) || (l == 0L))
        continue;
      ContactEntry localContactEntry1 = (ContactEntry)localMap.get(str);
      if (localContactEntry1 != null) {
        localContactEntry1.index = ((Integer)paramList1.get(n)).intValue();
        localContactEntry1.timestamp = l;
        localContactEntry1.dirty = true;
      } else {
        localContactEntry1 = new ContactEntry();
        localContactEntry1.key = str;
        localContactEntry1.index = ((Integer)paramList1.get(n)).intValue();
        localContactEntry1.timestamp = l;
        localMap.put(str, localContactEntry1);
      }
    }
    this.mapDataCtrl.setAddMap(localMap);
  }

  /**
   * Drops keys of successful deletes from the session add map so that later diffs do not treat
   * them as existing.
   */
  private void removeSucceeded(List<String> paramList, int[] paramArrayOfInt) {
    if ((paramList == null) || (paramArrayOfInt == null) || (paramList.size() != paramArrayOfInt.length)) {
      return;
    }
    Map localMap = this.mapDataCtrl.getAddMap();
    if ((localMap == null) || (localMap.size() == 0)) {
      return;
    }
    int m = paramList.size();
    for (int n = 0; n < m; n++) {
      if ((paramArrayOfInt[n] != ErrorCode.TCC_ERR_NONE.getValue()) || (localMap.get(paramList.get(n)) == null)) {
        continue;
      }
      localMap.remove(paramList.get(n));
    }

    this.mapDataCtrl.setAddMap(localMap);
  }

  @Override
  public void setSyncState(SyncSession paramSyncSession)
  {
    // Without a supplied session, a default MapDataCtrl is built for the user ID.
    if (paramSyncSession == null)
      paramSyncSession = new MapDataCtrl(this.userId);
    this.mapDataCtrl = paramSyncSession;
  }

  /**
   * Unpacks per-operation results and merges the packer's local op map with localChanges into the
   * session add map. The merge and store run even when unpacking failed. If the packer reports no
   * local op map, the merge returns null and that null is stored.
   */
  private int applyOpResults(AttachmentListMessage paramAttachmentListMessage)
  {
    if (this.packer == null) {
      this.packer = new PackageModel();
    }

    int i = DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
    try
    {
      i = this.packer.unpackResults(paramAttachmentListMessage);
    }
    catch (Exception localException) {
      Logger.e("ContactDataCtrl", "handleOpRet(DataList dlist)" + localException.toString());
    }

    Map localMap1 = this.packer.getLocalOpMap();
    Logger.d("ContactDataCtrl", "handleOpRet getLocalOpretCidSid size = " + (localMap1 == null ? "null" : Integer.valueOf(localMap1.size())));

    Map localMap2 = mergeLocalChanges(this.localChanges, localMap1);
    this.mapDataCtrl.setAddMap(localMap2);
    return i;
  }

  /**
   * Starts from the session's current add map, or an empty one. For each result: ADD stores the
   * pending local entry under its key with the server-assigned index, MDF copies the pending
   * timestamp and MD5 onto the existing entry, and DEL removes the key. ADD and MDF results with
   * no pending entry in paramMap are ignored.
   */
  private Map<String, ContactEntry> mergeLocalChanges(Map<String, ContactEntry> paramMap, Map<String, RemoteGroupChange> paramMap1){

    if (paramMap1 == null){
      return null;
    }

    if (this.mapDataCtrl == null) {
      this.mapDataCtrl = new MapDataCtrl(this.userId);
    }
    Map localMap = this.mapDataCtrl.getAddMap();

    if (localMap == null) {
      localMap = new HashMap();
    }
    Iterator localIterator = paramMap1.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Object localObject1;
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      String str1 = (String)localEntry.getKey();
      RemoteGroupChange localRemoteGroupChange = (RemoteGroupChange)localEntry.getValue();
      if (localRemoteGroupChange.kind == RemoteGroupChange.ChangeKind.ADD) {
        if (paramMap != null) {
          localObject1 = (ContactEntry)paramMap.get(str1);
          if (localObject1 != null) {
            ((ContactEntry)localObject1).key = str1;
            ((ContactEntry)localObject1).index = localRemoteGroupChange.index;
            localMap.put(str1, localObject1);
          }

        }

      }
      else if (localRemoteGroupChange.kind == RemoteGroupChange.ChangeKind.MDF) {
        if (paramMap != null) {
          localObject1 = (ContactEntry)paramMap.get(str1);
          if (localObject1 != null) {
            long l = ((ContactEntry)localObject1).timestamp;
            String str2 = ((ContactEntry)localObject1).md5;
            ContactEntry localContactEntry = (ContactEntry)localMap.get(str1);
            if (localContactEntry != null) {
              localContactEntry.timestamp = l;
              localContactEntry.md5 = str2;
            }
          }
        }
      }
      else if (localRemoteGroupChange.kind == RemoteGroupChange.ChangeKind.DEL) {
        localMap.remove(str1);
      }
    }

    return localMap;
  }


  /**
   * An empty log ends the update phase; otherwise the log is packed and cleared so each outcome is
   * sent once.
   */
  private AttachmentListMessage packLocalChanges() {
    AttachmentListMessage localAttachmentListMessage = null;
    if ((this.changeLogs == null) || (this.changeLogs.size() == 0)) {
      this.dataStatus = DataSyncCtrl.DataStatus.DATA_STATUS_END;
    }
    else
    {
      if (this.packer == null) {
        this.packer = new PackageModel();
      }
      localAttachmentListMessage = this.packer.packBlocks(this.changeLogs);

      this.changeLogs.clear();
    }

    return localAttachmentListMessage;
  }

  private Queue<SyncOp> getPendingQueue() {
    return this.uploadQueue;
  }

  @Override
  public boolean isFinished()
  {
    // The ready state comes from the contact DAO, which must be a SYSContactDao for this cast.
    ensureDao();
    return ((SYSContactDao)this.contactDao).isReady() == IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED;
  }

  @Override
  public void reset()
  {
    this.contactDao = null;
    this.allIds = null;
    this.uploadQueue = null;
    this.packer = null;
    this.mapDataCtrl = null;
    this.contactInDb = null;
    this.localChanges = null;
    this.idPairMap = null;
    this.opIdMap = null;
    this.opList = null;
    this.changeLogs = null;
    this.syncStat = null;
  }
}
