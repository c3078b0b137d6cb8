/*
 * Converts between local change data and DataPacket items for three flows. packContacts and
 * unpackContacts move vcard payloads under header types 1, 2 and 3, and unpacking sorts the
 * results into added, updated and deleted lists plus a list of name changes. packRecords and
 * unpackRecords do the same for EntityChange records carried as UTF-8 ContactDetail payloads.
 * packEntities sends upload records, and unpackResults reads the per-item results into a map keyed
 * by item key. All results sit in lazily created fields read through getters, and clear() resets
 * only the six contact and id lists.
 */
package app.sync.pack;

import app.sync.payload.ContactDetail;
import app.sync.payload.ContactName;
import app.sync.payload.ContactPayload;
import app.sync.payload.DataPacket;
import app.sync.payload.DataPiece;
import app.sync.payload.EntityPayload;
import app.sync.payload.ItemHeader;
import app.sync.payload.PackageItem;
import app.sync.payload.PieceHeader;
import app.transfer.BackupItem;
import app.transfer.VcardCodec;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data2.UploadRecord;
import sdk.transfer.data.DataController;
import sms.sync.model.ChangeRecord;
import sms.sync.model.ChangeResponse;
import sms.sync.model.EncodedBlock;
import sms.sync.model.EntityChange;
import sms.sync.model.QueueItem;

public class PackageModel
{
  /**
   * These six lists are created on the first unpackContacts call and appended to by each later
   * call until clear() empties them.
   */
  private List<BackupItem> addedContacts = null;
  private List<BackupItem> updatedContacts = null;
  private List<String> deletedKeys = null;
  private List<Integer> addedIds = null;
  private List<Integer> updatedIds = null;
  private List<Integer> deletedIds = null;
  /**
   * Name changes recorded by addChange while unpacking adds and updates; clear() leaves this list
   * alone, so it keeps growing.
   */
  private List<ChangeRecord> changes = null;
  /**
   * These three lists are replaced by new ones on every unpackRecords call.
   */
  private List<EntityChange> addedRecords = null;
  private List<EntityChange> updatedRecords = null;
  private List<EntityChange> deletedRecords = null;
  /**
   * Results from unpackResults keyed by item key; a later result for the same key replaces the
   * earlier one.
   */
  private Map<String, ChangeResponse> resultMap = null;
  /**
   * Details of successful results in item order, only for items that had a detail; duplicates are
   * kept.
   */
  private List<String> resultNames = null;
  /**
   * Created on the first packContacts or unpackContacts call and reused afterwards.
   */
  private VcardCodec vcardCodec = null;
  
  public PackageModel() {}
  
  /**
   * Returns null for a null or empty list. Kinds 0 and 1 carry a payload whose vcard is filled
   * only when the entry is dirty and has an entity, and whose name is set only when the entry is
   * synced. Other kinds are sent as a header with no payload.
   */
  public DataPacket packContacts(List<QueueItem> paramList)
  {
    ContactPayload localContactPayload = null;
    if ((paramList != null) && (paramList.size() > 0))
    {
      if (vcardCodec == null) {
        vcardCodec = VCardCodec.getVCard(1);
      }
      DataPacket localDataPacket = new DataPacket();
      localDataPacket.version = 1;
      ArrayList<PackageItem> localArrayList = new ArrayList<>();
      for (QueueItem localQueueItem : paramList)
      {
        BackupItem localBackupItem = localQueueItem.getEntity();
        if ((localQueueItem.getKind() == 1) || (localQueueItem.getKind() == 0))
        {
          localContactPayload = new ContactPayload();
          if ((localQueueItem.isDirty()) && (localBackupItem != null))
          {
            byte[] arrayOfByte = vcardCodec.composeVcard(localBackupItem);
            if (arrayOfByte != null) {
              localContactPayload.vcard = arrayOfByte;
            }
          }
          if (localQueueItem.isSynced())
          {
            ContactName localContactName = new ContactName();
            localContactName.value = localQueueItem.getDetail();
            localContactPayload.name = localContactName;
          }
        }
        ItemHeader localItemHeader = new ItemHeader();
        int i = localQueueItem.getKind();
        // header types: 1 add, 2 modify, 3 delete
        if (i == 0)
        {
          localItemHeader.type = 1;
          localItemHeader.timestamp = localQueueItem.getTimestamp();
        }
        else if (i == 1)
        {
          localItemHeader.type = 2;
          localItemHeader.timestamp = localQueueItem.getTimestamp();
        }
        else if (i == 2)
        {
          localItemHeader.type = 3;
        }
        localItemHeader.key = localQueueItem.getKey();
        // Every kind except 0 sends its stored version; adds leave the version at its default.
        if (i != 0) {
          localItemHeader.version = localQueueItem.getVersion();
        }
        if (localQueueItem.isSynced()) {
          localItemHeader.detail = localQueueItem.getDetail();
        }
        PackageItem localPackageItem = new PackageItem();
        localPackageItem.header = localItemHeader;
        // Kinds 0 and 1 always rebuild the payload above, so an item never carries one left over
        // from an earlier entry.
        if (((localQueueItem.getKind() == 0) || (localQueueItem.getKind() == 1)) && (localContactPayload != null)) {
          localPackageItem.payload = localContactPayload.toByteArray();
        }
        localArrayList.add(localPackageItem);
      }
      localDataPacket.items = localArrayList;
      return localDataPacket;
    }
    return null;
  }
  
  /**
   * Sorts items by header type: 1 into added contacts, 2 into updated contacts and 3 into deleted
   * keys, each with its header version in the matching id list. Null headers and other types are
   * skipped, and a null packet or item list returns UNPACKAGE_ERROR.
   */
  public int unpackContacts(DataPacket paramDataPacket)
  {
    if (paramDataPacket == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    List<PackageItem> localList = paramDataPacket.items;
    if (localList == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    if (vcardCodec == null) {
      vcardCodec = VCardCodec.getVCard(1);
    }
    if (addedContacts == null) {
      addedContacts = new ArrayList<>();
    }
    if (updatedContacts == null) {
      updatedContacts = new ArrayList<>();
    }
    if (deletedKeys == null) {
      deletedKeys = new ArrayList<>();
    }
    if (addedIds == null) {
      addedIds = new ArrayList<>();
    }
    if (updatedIds == null) {
      updatedIds = new ArrayList<>();
    }
    if (deletedIds == null) {
      deletedIds = new ArrayList<>();
    }
    for (PackageItem localPackageItem : localList)
    {
      ItemHeader localItemHeader = localPackageItem.header;
      if (localItemHeader == null) {
        continue;
      }
      switch (localItemHeader.type)
      {
      case 1: 
      {
        byte[] arrayOfByte = localPackageItem.payload;
        // An add with no payload is skipped entirely, with no change record and no id.
        if (arrayOfByte == null) {
          continue;
        }
        JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
        ContactPayload localContactPayload = new ContactPayload();
        localContactPayload.readFrom(localJceInputStream);
        try
        {
          // The name change is recorded before parsing, so it stays even when the vcard is missing
          // or does not parse.
          addChange(localContactPayload.name, localItemHeader.version, localItemHeader.key);
          byte[] vcard = localContactPayload.vcard;
          if (vcard != null)
          {
            BackupItem localBackupItem = vcardCodec.parseVcard(vcard);
            FileLog.logInfo("test_timemachine", "" + localBackupItem);
            if (localBackupItem != null)
            {
              addedContacts.add(localBackupItem);
              // The id is added only alongside a parsed contact, so addedIds stays index-aligned
              // with addedContacts.
              addedIds.add(Integer.valueOf(localItemHeader.version));
            }
          }
        }
        catch (Throwable localThrowable)
        {
          FileLog.logError("PackageModel", "unpackContact" + localThrowable.toString());
        }
        continue;
      }
      case 2: 
      {
        byte[] arrayOfByte = localPackageItem.payload;
        if (arrayOfByte == null) {
          continue;
        }
        JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
        ContactPayload localContactPayload = new ContactPayload();
        localContactPayload.readFrom(localJceInputStream);
        try
        {
          byte[] vcard = localContactPayload.vcard;
          addChange(localContactPayload.name, localItemHeader.version, localItemHeader.key);
          // For updates an empty vcard array is skipped as well as a null one.
          if ((vcard != null) && (vcard.length > 0))
          {
            BackupItem localBackupItem = vcardCodec.parseVcard(vcard);
            if (localBackupItem != null)
            {
              // Updated contacts carry the header key as their source id; added contacts are
              // stored without it.
              localBackupItem.setSourceId(localItemHeader.key);
              updatedContacts.add(localBackupItem);
              updatedIds.add(Integer.valueOf(localItemHeader.version));
            }
          }
        }
        catch (Exception localException)
        {
          FileLog.logError("PackageModel", localException.toString());
        }
        continue;
      }
      case 3: 
        // Deletes need no payload; only the header key and version are kept, at matching positions
        // in the two lists.
        deletedKeys.add(localItemHeader.key);
        deletedIds.add(Integer.valueOf(localItemHeader.version));
        continue;
      default: 
        continue;
      }
    }
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Builds one item per upload record, and the list must not be null. The header takes task id as
   * type, file path as key and file name as detail when they are non-null, file size as version
   * always, and create time as timestamp when it is not zero. The payload carries status, upload
   * url, remark and md5.
   */
  public DataPacket packEntities(List<UploadRecord> paramList)
  {
    DataPacket localDataPacket = new DataPacket();
    ArrayList<PackageItem> localArrayList = new ArrayList<>();
    for (UploadRecord localUploadRecord : paramList)
    {
      ItemHeader localItemHeader = new ItemHeader();
      localItemHeader.type = localUploadRecord.getTaskId();
      if (localUploadRecord.getFilePath() != null) {
        localItemHeader.key = localUploadRecord.getFilePath();
      }
      String fileName = localUploadRecord.getFileName();
      if (fileName != null) {
        localItemHeader.detail = fileName;
      }
      localItemHeader.version = localUploadRecord.getFileSize();
      if (localUploadRecord.getCreateTime() != 0L) {
        localItemHeader.timestamp = localUploadRecord.getCreateTime();
      }
      EntityPayload localEntityPayload = new EntityPayload();
      localEntityPayload.status = localUploadRecord.getStatus();
      localEntityPayload.uploadUrl = localUploadRecord.getUploadUrl();
      localEntityPayload.remark = localUploadRecord.getRemark();
      String str = localUploadRecord.getMd5();
      if (str != null) {
        localEntityPayload.md5 = str;
      }
      PackageItem localPackageItem = new PackageItem();
      localPackageItem.header = localItemHeader;
      localPackageItem.payload = localEntityPayload.toByteArray();
      localArrayList.add(localPackageItem);
    }
    localDataPacket.items = localArrayList;
    return localDataPacket;
  }
  
  /**
   * Reads one EntityPayload per item and keeps only items whose status is 1, turning each into a
   * ChangeResponse with the header key, the header version as count and SUCC status. Each item
   * must have a header, since it is read without a null check. A null packet or item list returns
   * UNPACKAGE_ERROR.
   */
  public int unpackResults(DataPacket paramDataPacket)
  {
    if (paramDataPacket == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    List<PackageItem> localList = paramDataPacket.items;
    if (localList == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    for (PackageItem localPackageItem : localList)
    {
      ItemHeader localItemHeader = localPackageItem.header;
      byte[] arrayOfByte = localPackageItem.payload;
      JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
      EntityPayload localEntityPayload = new EntityPayload();
      localEntityPayload.readFrom(localJceInputStream);
      if (localEntityPayload.status == 1)
      {
        ChangeResponse localChangeResponse = new ChangeResponse();
        localChangeResponse.key = localItemHeader.key;
        localChangeResponse.count = localItemHeader.version;
        localChangeResponse.status = ChangeResponse.ResponseStatus.SUCC;
        // Types 1, 2 and 3 map to ADD, MDF and DEL; any other type leaves op unset, but the
        // response is still stored.
        if (localItemHeader.type == 1) {
          localChangeResponse.op = ChangeResponse.ChangeOp.ADD;
        } else if (localItemHeader.type == 2) {
          localChangeResponse.op = ChangeResponse.ChangeOp.MDF;
        }
        if (localItemHeader.type == 3) {
          localChangeResponse.op = ChangeResponse.ChangeOp.DEL;
        }
        if (resultMap == null) {
          resultMap = new HashMap<>();
        }
        resultMap.put(localItemHeader.key, localChangeResponse);
        // Only results with a detail add a name, so resultNames can be shorter than the map and
        // does not line up with it by key.
        if (localItemHeader.detail != null)
        {
          if (resultNames == null) {
            resultNames = new ArrayList<>();
          }
          resultNames.add(localItemHeader.detail);
        }
      }
    }
    return DataController.ResultCode.SUCC.toInt();
  }
  
  /**
   * Records one name change for an unpacked add or update. It adds nothing when the name is null,
   * a DEL record with null detail when StringUtil.isBlank accepts the value, and otherwise an ADD
   * record with the value as detail; key and version come from the item header.
   */
  private void addChange(ContactName paramContactName, int paramInt, String paramString)
  {
    // Created even when no record follows, so getChanges is non-null once any add or update
    // payload has been read.
    if (changes == null) {
      changes = new ArrayList<>();
    }
    if (paramContactName != null)
    {
      String value = paramContactName.value;
      if (!StringUtil.isBlank(value))
      {
        ChangeRecord localChangeRecord = new ChangeRecord();
        localChangeRecord.op = ChangeRecord.ChangeKind.ADD;
        localChangeRecord.key = paramString;
        localChangeRecord.version = paramInt;
        localChangeRecord.detail = value;
        changes.add(localChangeRecord);
      }
      else
      {
        ChangeRecord localChangeRecord = new ChangeRecord();
        localChangeRecord.op = ChangeRecord.ChangeKind.DEL;
        localChangeRecord.key = paramString;
        localChangeRecord.version = paramInt;
        localChangeRecord.detail = null;
        changes.add(localChangeRecord);
      }
    }
  }
  
  public List<BackupItem> getAddedContacts()
  {
    return addedContacts;
  }
  
  public List<BackupItem> getUpdatedContacts()
  {
    return updatedContacts;
  }
  
  public List<String> getDeletedKeys()
  {
    return deletedKeys;
  }
  
  /**
   * Counts a null list as zero; with 2 added, 1 updated and no deletes ever unpacked it returns 2
   * + 1 + 0 = 3.
   */
  public int countContacts()
  {
    int i = 0;
    if (addedContacts != null) {
      i = addedContacts.size() + 0;
    }
    int j = i;
    if (updatedContacts != null) {
      j = i + updatedContacts.size();
    }
    i = j;
    if (deletedKeys != null) {
      i = j + deletedKeys.size();
    }
    return i;
  }
  
  /**
   * Empties the six contact and id lists in place; changes, records, resultMap and resultNames
   * keep their contents.
   */
  public void clear()
  {
    if (addedContacts != null) {
      addedContacts.clear();
    }
    if (updatedContacts != null) {
      updatedContacts.clear();
    }
    if (deletedKeys != null) {
      deletedKeys.clear();
    }
    if (addedIds != null) {
      addedIds.clear();
    }
    if (updatedIds != null) {
      updatedIds.clear();
    }
    if (deletedIds != null) {
      deletedIds.clear();
    }
  }
  
  public List<ChangeRecord> getChanges()
  {
    return changes;
  }
  
  public List<Integer> getAddedIds()
  {
    return addedIds;
  }
  
  public List<Integer> getUpdatedIds()
  {
    return updatedIds;
  }
  
  public List<Integer> getDeletedIds()
  {
    return deletedIds;
  }
  
  public Map<String, ChangeResponse> getResultMap()
  {
    return resultMap;
  }
  
  public List<String> getResultNames()
  {
    return resultNames;
  }
  
  /**
   * Returns null for a null block; otherwise copies name, type code and flags into a new header
   * and assigns the content as is.
   */
  public DataPiece convertRecord(EncodedBlock paramEncodedBlock)
  {
    if (paramEncodedBlock == null) {
      return null;
    }
    DataPiece localDataPiece = new DataPiece();
    PieceHeader localPieceHeader = new PieceHeader();
    localPieceHeader.name = paramEncodedBlock.name;
    localPieceHeader.typeCode = paramEncodedBlock.typeCode;
    localPieceHeader.flags = paramEncodedBlock.flags;
    localDataPiece.header = localPieceHeader;
    localDataPiece.content = paramEncodedBlock.content;
    return localDataPiece;
  }
  
  /**
   * Returns null for a null list and skips null entries. ADD sends the checksum as timestamp, MDF
   * sends version and checksum, and DEL sends version only. Every type except DEL gets a
   * ContactDetail payload with name, values, detail and group key.
   */
  public DataPacket packRecords(List<EntityChange> paramList)
  {
    if (paramList == null) {
      return null;
    }
    DataPacket localDataPacket = new DataPacket();
    ArrayList<PackageItem> localArrayList = new ArrayList<>();
    try
    {
      for (EntityChange localEntityChange : paramList)
      {
        if (localEntityChange == null) {
          continue;
        }
        PackageItem localPackageItem = new PackageItem();
        ItemHeader localItemHeader = new ItemHeader();
        // A type other than ADD, MDF or DEL keeps default header fields but still gets a payload,
        // since only DEL is excluded below.
        if (localEntityChange.type == EntityChange.ChangeType.ADD)
        {
          localItemHeader.type = 1;
          localItemHeader.timestamp = localEntityChange.getChecksum();
        }
        else if (localEntityChange.type == EntityChange.ChangeType.MDF)
        {
          localItemHeader.type = 2;
          localItemHeader.version = localEntityChange.version;
          localItemHeader.timestamp = localEntityChange.getChecksum();
        }
        else if (localEntityChange.type == EntityChange.ChangeType.DEL)
        {
          localItemHeader.type = 3;
          localItemHeader.version = localEntityChange.version;
        }
        localItemHeader.key = localEntityChange.key;
        localPackageItem.header = localItemHeader;
        if (localEntityChange.type != EntityChange.ChangeType.DEL)
        {
          ContactDetail localContactDetail = new ContactDetail();
          JceOutputStream localJceOutputStream = new JceOutputStream();
          // Encoded as UTF-8, the same setting unpackRecords uses when reading these payloads.
          localJceOutputStream.setServerEncoding("UTF-8");
          localContactDetail.name = localEntityChange.name;
          localContactDetail.values = localEntityChange.values;
          localContactDetail.detail = localEntityChange.detail;
          localContactDetail.groupKey = localEntityChange.groupKey;
          localContactDetail.writeTo(localJceOutputStream);
          localPackageItem.payload = localJceOutputStream.toByteArray();
        }
        localArrayList.add(localPackageItem);
      }
    }
    catch (Exception localException)
    {
      FileLog.logError("PackageModel", localException.getMessage());
    }
    localDataPacket.items = localArrayList;
    return localDataPacket;
  }
  
  /**
   * Decodes the ContactDetail payload of each type 1, 2 or 3 item into added, updated or deleted
   * records; items with no header, no payload or another type are skipped. A null packet or item
   * list returns UNPACKAGE_ERROR and leaves the earlier lists in place.
   */
  public int unpackRecords(DataPacket paramDataPacket)
  {
    if (paramDataPacket == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    List<PackageItem> localList = paramDataPacket.items;
    if (localList == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    // Fresh lists on every call, so records from an earlier call are dropped rather than merged.
    addedRecords = new ArrayList<>();
    updatedRecords = new ArrayList<>();
    deletedRecords = new ArrayList<>();
    for (PackageItem localPackageItem : localList)
    {
      ItemHeader localItemHeader = localPackageItem.header;
      if (localItemHeader == null) {
        continue;
      }
      switch (localItemHeader.type)
      {
      case 1: 
      {
        byte[] arrayOfByte = localPackageItem.payload;
        if (arrayOfByte == null) {
          continue;
        }
        JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
        localJceInputStream.setServerEncoding("UTF-8");
        ContactDetail localContactDetail = new ContactDetail();
        localContactDetail.readFrom(localJceInputStream);
        EntityChange localEntityChange = new EntityChange();
        // Added records take name, version, values, detail and group key, but not the header key.
        localEntityChange.name = localContactDetail.name;
        localEntityChange.version = localItemHeader.version;
        localEntityChange.values = localContactDetail.values;
        localEntityChange.detail = localContactDetail.detail;
        localEntityChange.groupKey = localContactDetail.groupKey;
        addedRecords.add(localEntityChange);
        continue;
      }
      case 2: 
      {
        byte[] arrayOfByte = localPackageItem.payload;
        if (arrayOfByte == null) {
          continue;
        }
        JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
        localJceInputStream.setServerEncoding("UTF-8");
        ContactDetail localContactDetail = new ContactDetail();
        localContactDetail.readFrom(localJceInputStream);
        EntityChange localEntityChange2 = new EntityChange();
        // Updated records copy the header key as well as the payload fields.
        localEntityChange2.key = localItemHeader.key;
        localEntityChange2.version = localItemHeader.version;
        localEntityChange2.name = localContactDetail.name;
        localEntityChange2.values = localContactDetail.values;
        localEntityChange2.detail = localContactDetail.detail;
        localEntityChange2.groupKey = localContactDetail.groupKey;
        updatedRecords.add(localEntityChange2);
        continue;
      }
      case 3: 
      {
        // A delete without a payload is skipped; with one, only name, version and key are kept.
        byte[] arrayOfByte = localPackageItem.payload;
        if (arrayOfByte == null) {
          continue;
        }
        JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
        localJceInputStream.setServerEncoding("UTF-8");
        ContactDetail localContactDetail = new ContactDetail();
        localContactDetail.readFrom(localJceInputStream);
        EntityChange localEntityChange3 = new EntityChange();
        localEntityChange3.name = localContactDetail.name;
        localEntityChange3.version = localItemHeader.version;
        localEntityChange3.key = localItemHeader.key;
        deletedRecords.add(localEntityChange3);
        continue;
      }
      default: 
        continue;
      }
    }
    return DataController.ResultCode.SUCC.toInt();
  }
  
  public List<EntityChange> getAddedRecords()
  {
    return addedRecords;
  }
  
  public List<EntityChange> getUpdatedRecords()
  {
    return updatedRecords;
  }
  
  public List<EntityChange> getDeletedRecords()
  {
    return deletedRecords;
  }
}
