/*
 * Packs queued entries into a version-1 vcard DataPacket and unpacks type-1 items back into
 * BackupItem entries, through a codec created on first use and reused. Unpacked entries and header
 * versions pile up across calls in two lists that getContacts and getIds return directly and
 * clear() empties in place. packEntities builds an independent packet with each upload record's
 * task id, file path and status.
 */
package app.sync.pack;

import app.sync.payload.DataPacket;
import app.sync.payload.EntityPayload;
import app.sync.payload.ItemHeader;
import app.sync.payload.PackageItem;
import app.sync.payload.ContactPayload;
import app.transfer.BackupItem;
import app.transfer.VcardCodec;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.data2.UploadRecord;
import sdk.transfer.data.DataController;
import sms.sync.model.QueueItem;

public class SmsPackageModel
{
  private VcardCodec vcardCodec = null;
  /**
   * Null until unpackContacts first runs; each later call appends to it.
   */
  private List<BackupItem> contacts = null;
  /**
   * Versions of every type-1 item that has a payload, recorded whether or not its vcard parses.
   */
  private List<Integer> ids = null;
  
  public SmsPackageModel() {}
  
  public DataPacket packContacts(List<QueueItem> paramList)
  {
    // Returns null for a null or empty list. Only kind 0 builds a new payload. Other kinds send
    // their version and no payload.
    ContactPayload localSmsPayload = null;
    if ((paramList != null) && (paramList.size() != 0))
    {
      if (vcardCodec == null) {
        vcardCodec = VCardCodec.getVCard(4);
      }
      DataPacket localDataPacket = new DataPacket();
      localDataPacket.version = 1;
      ArrayList<PackageItem> localArrayList = new ArrayList<>();
      for (QueueItem localQueueItem : paramList)
      {
        BackupItem localBackupItem = localQueueItem.getEntity();
        // Cleared for each entry; without this a non-zero kind would send the previous add's
        // payload, since attaching tests only for null.
        localSmsPayload = null;
        if (localQueueItem.getKind() == 0)
        {
          localSmsPayload = new ContactPayload();
          // When the codec returns null the vcard stays unset, yet the empty payload is still
          // attached.
          byte[] arrayOfByte = vcardCodec.composeVcard(localBackupItem);
          if (arrayOfByte != null) {
            localSmsPayload.vcard = arrayOfByte;
          }
        }
        ItemHeader localItemHeader = new ItemHeader();
        int i = localQueueItem.getKind();
        // Only kind 0 is marked as type 1 with a timestamp.
        if (i == 0)
        {
          localItemHeader.type = 1;
          localItemHeader.timestamp = localQueueItem.getTimestamp();
        }
        localItemHeader.key = localQueueItem.getKey();
        if (i != 0) {
          localItemHeader.version = localQueueItem.getVersion();
        }
        // Detail text is sent only for synced entries.
        if (localQueueItem.isSynced()) {
          localItemHeader.detail = localQueueItem.getDetail();
        }
        PackageItem localPackageItem = new PackageItem();
        localPackageItem.header = localItemHeader;
        // only a payload built for this item is attached
        if (localSmsPayload != null) {
          localPackageItem.payload = localSmsPayload.toByteArray();
        }
        localArrayList.add(localPackageItem);
      }
      localDataPacket.items = localArrayList;
      return localDataPacket;
    }
    return null;
  }
  
  public int unpackContacts(DataPacket paramDataPacket)
  {
    FileLog.logInfo("SmsPackageModel", "unpackEntity");
    // A null packet or item list returns UNPACKAGE_ERROR; an empty list returns SUCC with nothing
    // added.
    if (paramDataPacket == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    List<PackageItem> localList = paramDataPacket.items;
    if (localList == null) {
      return DataController.ResultCode.UNPACKAGE_ERROR.toInt();
    }
    if (vcardCodec == null) {
      vcardCodec = VCardCodec.getVCard(4);
    }
    if (contacts == null) {
      contacts = new ArrayList<>();
    }
    if (ids == null) {
      ids = new ArrayList<>();
    }
    for (PackageItem localPackageItem : localList)
    {
      ItemHeader localItemHeader = localPackageItem.header;
      // Only type-1 items with a payload are read; anything else is skipped silently.
      if ((localItemHeader == null) || (localItemHeader.type != 1)) {
        continue;
      }
      byte[] arrayOfByte = localPackageItem.payload;
      if (arrayOfByte == null) {
        continue;
      }
      // Recorded before decoding: for three items where one vcard fails to parse, ids gains 3
      // entries and contacts gains 2.
      ids.add(Integer.valueOf(localItemHeader.version));
      JceInputStream localJceInputStream = new JceInputStream(arrayOfByte);
      ContactPayload localSmsPayload = new ContactPayload();
      // readFrom is outside the try, so an exception it raises is not caught by this method.
      localSmsPayload.readFrom(localJceInputStream);
      try
      {
        byte[] vcard = localSmsPayload.vcard;
        if (vcard != null)
        {
          BackupItem localBackupItem = vcardCodec.parseVcard(vcard);
          if (localBackupItem != null) {
            contacts.add(localBackupItem);
          }
        }
      }
      catch (Exception localException)
      {
        // A parse failure is logged and the loop carries on; the result is still SUCC.
        FileLog.logError("SmsPackageModel", "unpackContact" + localException.toString());
      }
    }
    return DataController.ResultCode.SUCC.toInt();
  }
  
  public List<BackupItem> getContacts()
  {
    return contacts;
  }
  
  public List<Integer> getIds()
  {
    return ids;
  }
  
  /**
   * Builds one item per upload record, and the list must not be null: task id as type, file path
   * as key when present, and status as the only payload field. No packet version is set.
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
      EntityPayload localEntityPayload = new EntityPayload();
      localEntityPayload.status = localUploadRecord.getStatus();
      PackageItem localPackageItem = new PackageItem();
      localPackageItem.header = localItemHeader;
      localPackageItem.payload = localEntityPayload.toByteArray();
      localArrayList.add(localPackageItem);
    }
    localDataPacket.items = localArrayList;
    return localDataPacket;
  }
  
  /**
   * Empties both lists in place, so lists already obtained from the getters are emptied too.
   */
  public void clear()
  {
    if (contacts != null) {
      contacts.clear();
    }
    if (ids != null) {
      ids.clear();
    }
  }
}
