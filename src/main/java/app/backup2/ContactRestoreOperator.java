/*
 * Restores contacts into the phone's contact store, either from a backup file in workDir through
 * restore(), or from item lists passed to restoreContacts and restoreContactsWithPhotos. Each path
 * loads the phone's current contacts, uses ContactMerger to split the backup items into toInsert
 * and toUpdate, then writes them through a ContactDao in batches of 100 while reporting progress
 * from 0 to 100 to the observer. The steps share state through fields, so the list builders must
 * run after existingContacts and contactsToRestore are set, and executeChanges must run after the
 * builders. The list-based calls add to running inserted, updated and skipped totals, which
 * getStatusMessage returns.
 */
package app.backup2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util.TextCodec;
import app.util5.VCardContact;
import app.sdk.syncengine.TccErrorCode;
import app.report2.LogFacade;
import app.report2.SoftUseUploadController;
import account.login2.ContactMerger;
import contact.vcard.ContactHelper;
import dao.DaoFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends LocalSyncBaseOperator, whose restoreObserver, workDir, cancelled, generation, cancelTask
 * and startRestoreProgress members are used throughout.
 */
public class ContactRestoreOperator extends LocalSyncBaseOperator {
   /**
    * Items the merger decided to add as new contacts. Each list builder clears and refills it, and
    * replaces it with a copy of contactsToRestore when the phone has no contacts to match, which
    * is why it is not final.
    */
   private List<BackupItem> toInsert = new ArrayList<BackupItem>();
   
   /**
    * Items that match a phone contact and are written with ContactDao.update. Each list builder
    * clears it first.
    */
   private final List<BackupItem> toUpdate = new ArrayList<BackupItem>();
   
   /**
    * Backup items for the current pass: either the list the caller passed, or the list restore()
    * read from the backup file.
    */
   private List<BackupItem> contactsToRestore;
   
   /**
    * Phone contacts to match against. restore() loads all of them, while the list-based methods
    * load only those whose names occur in the batch.
    */
   private List<BackupItem> existingContacts;
   
   /**
    * Running totals returned by getStatusMessage. Only the list-based restore methods add to them.
    * restoreContacts resets them when it first builds the name index, and
    * restoreContactsWithPhotos resets them on its first call after construction or resetStarted.
    */
   private int insertedCount;
   
   private int updatedCount;
   
   private int skippedCount;
   
   /**
    * Size of existingContacts. reportStatus sends one extra report only when this is 0, meaning
    * the phone had no contacts.
    */
   private int existingCount = 0;
   
   /**
    * Set by the first restoreContactsWithPhotos call, so later calls keep adding to the counters;
    * resetStarted clears it.
    */
   private boolean started = false;
   
   private int resultCode;
   
   /**
    * Maps a display name to the source IDs of the phone contacts with that name. buildContactIndex
    * builds it, and restoreContacts builds it once and reuses it across calls.
    */
   private Map<String, List<String>> contactIdsByKey;
   
   /**
    * Photo addresses parallel to contactsToRestore: entry i belongs to item i.
    */
   private List<String> photoUrls;
   
   public ContactRestoreOperator(ILocalRestoreObserver observer) {
      this.restoreObserver = observer;
   }
   
   /**
    * Maps event codes to observer callbacks: 241 begin, 242 progress (progress is a percentage),
    * and 243 finish with status. Any other code is ignored, and nothing happens when there is no
    * observer.
    */
   private void notifyObserver(int type, int progress, int status) {
      switch (type) {
      case 241:
         if (restoreObserver != null) {
            restoreObserver.onRestoreProcessBegin();
         }
         break;
      case 243:
         if (restoreObserver != null) {
            restoreObserver.onRestoreProcessFinish(status);
         }
         break;
      case 242:
         if (restoreObserver != null) {
            restoreObserver.onRestoreProgressChange(1, progress);
         }
         break;
      default:
         break;
      }
   }
   
   /**
    * Groups contacts by display name into lists of source IDs, so two contacts with the same name
    * land under one key. A null or empty array gives an empty map.
    */
   private Map<String, List<String>> buildContactIndex(BackupItem[] allContacts) {
      Map<String, List<String>> mapName2IDList = new HashMap<String, List<String>>();
      if ((allContacts == null) || (allContacts.length == 0)) {
         return mapName2IDList;
      }
      for (BackupItem bi : allContacts) { 
         String key = ContactHelper.getDisplayName(bi);
         String sourceId = bi.getSourceId();
         if (mapName2IDList.containsKey(key)) {
            mapName2IDList.get(key).add(sourceId);
         } else {
            List<String> idList = new ArrayList<String>();
            idList.add(sourceId);             
            mapName2IDList.put(key, idList);
         }
      }
      
      return mapName2IDList;
   }
   
   /**
    * Restores one batch of items. It finds phone contacts with the same names, splits the batch
    * into inserts and updates, writes them, and reports finish with executeChanges' status (2
    * done, 1 cancelled, 3 write failed). A null list reports finish at once with status 0.
    */
   public void restoreContacts(List<BackupItem> items) {
      if (items == null) {
         notifyObserver(243, -1, 0);
         return;
      }
      startRestoreProgress(1, restoreObserver,
            0, 20, 200, generation);
      // The index is built only on the first call, so the counters reset only then and later
      // batches add to them.
      if (contactIdsByKey == null) {
         skippedCount = 0;
         updatedCount = 0;
         insertedCount = 0;
         contactIdsByKey = buildContactIndex(ContactHelper.getAllContactsWithNames());
      }
      // Keys have their spaces removed, and a null name becomes an empty key.
      List<String> nameList = new ArrayList<String>();
      for (BackupItem bi : items) {
         String key = ContactHelper.getDisplayName(bi);
         nameList.add(key != null ? key.replace(" ", "") : "");
      }
      // Collects the IDs of every phone contact that shares a name with a batch item. The
      // contains() check keeps each ID once, even when several items share a name.
      List<String> filteredContactIDList = new ArrayList<String>();
      for (String key : nameList) {
         List<String> keysWithTheSameName = contactIdsByKey.get(key);
         if ((keysWithTheSameName != null) && (keysWithTheSameName.size() != 0)) {
            for (String id : keysWithTheSameName) {
               if (!filteredContactIDList.contains(id)) {
                  filteredContactIDList.add(id);
               }
            }
         }
      }
      // Only the same-name contacts are loaded, with photo digests, so the merger compares against
      // likely matches rather than the whole address book.
      if (filteredContactIDList.size() != 0) {
         existingContacts =
               ContactHelper.queryContacts(
                     filteredContactIDList,
                     BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5,
                     false);
      }
      if (existingContacts != null) {
         existingCount = existingContacts.size();
      }
      
      contactsToRestore = items;
      cancelTask();
      startRestoreProgress(1, restoreObserver,
            20, 40, 200, generation);
      buildInsertAndUpdateLists();
      cancelTask();
      // Items that are neither inserted nor updated count as skipped. For 10 items with 6 inserts
      // and 3 updates, skippedCount grows by 1.
      insertedCount += toInsert.size();
      updatedCount += toUpdate.size();
      skippedCount += items.size() - toInsert.size() - toUpdate.size();
      
      notifyObserver(242, 40, 0);
      int status = executeChanges();

      notifyObserver(243, 0, status);
   }
   
   /**
    * Follows the same flow as restoreContacts, with three differences: the name index is rebuilt
    * on every call, photos from urls are attached to inserted items, and the finish status is also
    * kept in resultCode.
    */
   public void restoreContactsWithPhotos(List<BackupItem> items, List<String> urls) {
      if (items == null) {
         notifyObserver(243, -1, 0);
         return;
      }
      startRestoreProgress(1, restoreObserver,
            0, 20, 200, generation);
      contactIdsByKey = null;
      if (!started) {
         started = true;
         skippedCount = 0;
         updatedCount = 0;
         insertedCount = 0;
      }
      if (contactIdsByKey == null) {
         contactIdsByKey = buildContactIndex(ContactHelper.getAllContactsWithNames());
      }
      List<String> nameList = new ArrayList<String>();
      for (BackupItem bi : items) {
         String key = ContactHelper.getDisplayName(bi);
         nameList.add(key != null ? key.replace(" ", "") : "");
      }
      List<String> filteredContactIDList = new ArrayList<String>();
      for (String key : nameList) {
         List<String> keysWithTheSameName = contactIdsByKey.get(key);
         if ((keysWithTheSameName != null) && (keysWithTheSameName.size() != 0)) {
            for (String id : keysWithTheSameName) {
               if (!filteredContactIDList.contains(id)) {
                  filteredContactIDList.add(id);
               }
            }
         }
      }
      if (filteredContactIDList.size() != 0) {
         existingContacts =
               ContactHelper.queryContacts(
                     filteredContactIDList,
                     BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5,
                     false);
      }
      if (existingContacts != null) {
         existingCount = existingContacts.size();
      }
      contactsToRestore = items;
      // urls must have an entry for every item index, because buildListsWithPhotos reads
      // photoUrls.get(i) alongside contactsToRestore.get(i).
      photoUrls = urls;
      cancelTask();
      startRestoreProgress(1, restoreObserver,
            20, 40, 200, generation);
      buildListsWithPhotos();
      cancelTask();
      insertedCount += toInsert.size();
      updatedCount += toUpdate.size();
      skippedCount += items.size() - toInsert.size() - toUpdate.size();
      
      notifyObserver(242, 40, 0);
      resultCode = executeChanges();
      notifyObserver(243, 0, resultCode);
   }
   
   /**
    * arg1, arg2 and arg3 carry the inserted, updated and skipped totals.
    */
   public PMessage getStatusMessage() {
      PMessage msg = new PMessage();
      msg.arg1 = insertedCount;
      msg.arg2 = updatedCount;
      msg.arg3 = skippedCount;
      return msg;
   }
   
   /**
    * Status of the last restoreContactsWithPhotos run; it stays 0 until one has finished.
    */
   public int getResultCode() {
      return resultCode;
   }
   
   public void resetStarted() {
      started = false;
   }
   
   @Override
   public int restore(int type) { 
      notifyObserver(242, 0, 0);
      startRestoreProgress(1, restoreObserver,
            0, 20, 500, ++generation);
      
      // Loads all phone contacts without photos, unlike the name-filtered query in the list-based
      // methods.
      existingContacts = ContactHelper.queryContactsNoPhoto(false);
      
      cancelTask();
      if (existingContacts != null) {
         existingCount = existingContacts.size();
      }
      
      if (cancelled) {
         reportStatus(2);
         return -2;
      }
      notifyObserver(242, 20, 0);
      startRestoreProgress(1, restoreObserver,
            20, 30, 500, ++generation);

      // A -2 returned by a cancelled read is caught by the cancelled check below before status is
      // tested.
      int status = loadBackupFile();
      cancelTask();
      if (cancelled) {
         reportStatus(2);
         return -2;
      }
            
      if (status == -1) {
         reportStatus(0);
         return -1;
      }
      notifyObserver(242, 30, 0);
      startRestoreProgress(1, restoreObserver,
            30, 40, 500, ++generation);
      status = buildInsertAndUpdateLists();
      cancelTask();
      if (cancelled) {
         reportStatus(2);
         return -2;
      }
      
      if (status == -1) {
         reportStatus(0);
         return -1;
      }
      notifyObserver(242, 40, 0);
      status = executeChanges();
      
      FileLog.logInfo("ContactRestoreOperator", "restoreFromSDCard() status = " +  status);
      notifyObserver(242, 100, 0);
      
      if (cancelled) {
         reportStatus(2);
         return -2;
      }
      
      // Status 3 means a batch write failed, and the observer has already received a finish with
      // -1. Status 1, from a cancelled batch, is handled by the cancelled check above.
      if (status == 3) {
         return -1;
      } else {
         reportStatus(1);
         return 0;
      }
   }
   
   /**
    * status is 2 for cancelled, 0 for failure and 1 for success, as restore() passes it. The first
    * pair and both counts are always sent; the second pair is sent only when the phone started
    * with no contacts.
    */
   private void reportStatus(int status){
      SoftUseUploadController.reportPair(30012, status);
      SoftUseUploadController.reportCount(30184, false);     
      SoftUseUploadController.reportCount(30143, false);   
      
      if (existingCount == 0) {
         SoftUseUploadController.reportPair(30016, status);
      }
   }
   
   // Returns 2 when done, 1 when cancelled and 3 when a write failed.
   private int executeChanges() { 
      int status = 2;
      // size totals both lists and is the denominator for progress in both writers.
      int size = 0; 
      if (toInsert != null) {
         size += toInsert.size();
      }
      if (toUpdate != null) {
         size += toUpdate.size();
      }
      
      // Inserts run before updates, so a cancel (1) or a failure (3) during the inserts stops
      // before any update is written.
      if (toInsert != null && toInsert.size() > 0) {
         FileLog.logInfo("ContactRestoreOperator", "toBeInserted size:" + toInsert.size());
         
         status = executeInsert(size);
      }      
      
      if ((status == 1) 
            || (status == 3)) {                     
         return status;
      }
      
      if (toUpdate != null && toUpdate.size() > 0) {
         FileLog.logInfo("ContactRestoreOperator", "toBeUpdated size:" + toUpdate.size());
         
         status = executeUpdate(size);
      }
      
      if ((status == 1) 
            || (status == 3)) {
         return status;
      }
      
      return 2;
   }
   
   
   
   /**
    * Writes toUpdate in batches of 100, moving progress from where the inserts ended towards 100.
    * Returns 3 on the first batch with a failed entry, after telling the observer the restore
    * finished with -1. Returns 1 when cancelled after a batch, and 2 when all batches are written.
    */
   private int executeUpdate(int allSize) {
      long t1 =  System.currentTimeMillis();
      ContactDao contactDao = DaoFactory.createDao(1);
      int length = toUpdate.size();
      // Ceiling division: 250 items give 2 + 1 = 3 batches, of 100, 100 and 50.
      int resultLen = length / 100; 
      resultLen += (length % 100 == 0) ? 0 : 1;
      
      int insertSize = toInsert != null ? toInsert.size() : 0;
      // Progress starts after the insert share. With 50 inserts and 150 updates, allSize is 200
      // and progress starts at 40 + 3000/200 = 55.
      int progress = 40 + 60 * insertSize/allSize;
      
      for (int i = 1; i <= resultLen; i++) { 
         // Every batch holds 100 except the last, which takes the remainder, or 100 when length is
         // a multiple of 100.
         int size = i != resultLen ? 100 : length % 100 == 0 ? 100 : length % 100;
         int from = (i - 1) * 100;
         int to = from + size;
         List<BackupItem> subList = toUpdate.subList(from, to);
         if (subList == null) {
            continue;
         }
         int[] results = new int[subList.size()];
         // Progress at the end of this batch. In the example above, the first batch ends at 40 +
         // 60*150/200 = 85 and the second at 100.
         int toProgress = 40 + 60 * (insertSize + from + size)/allSize;
         
         startRestoreProgress(1, restoreObserver,
               progress, toProgress, 1000, ++generation);
         
         // results receives one code per item, which allSucceeded then checks.
         contactDao.update(subList, results); 
         
         if (!allSucceeded(results)) {      	 
            notifyObserver(243, 0, -1);
            return 3;
         }
         
         // Cancellation is checked only between batches, so a batch that has already been written
         // stays written.
         cancelTask();
         if (cancelled) {
            return 1;
         }
         progress = toProgress;
         notifyObserver(242, progress, 0);        
      }
      
      
      long t2 =  System.currentTimeMillis();
      FileLog.logInfo("ContactRestoreOperator", "executeUpdate time:" + (t2 - t1));
      

      return 2;
   }
   
   /**
    * Only the data-command-failed code counts as a failure; any other value passes, and an empty
    * array passes.
    */
   private boolean allSucceeded(int[] opResults) {
      for (int opResult : opResults) {
         if (opResult == TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt()) {
            return false;
         }
      }
      return true;
   }
   
   /**
    * Writes toInsert in batches of 100 the same way executeUpdate does, with progress running from
    * 40 up to 40 plus the inserts' share of 60. For 250 inserts and no updates, the batches end at
    * 64, 88 and 100.
    */
   private int executeInsert(int allSize) {
      long t1 =  System.currentTimeMillis();
      ContactDao contactDao = DaoFactory.createDao(1);
      List<BackupItem> subList;
      List<String> ids;
      int[] opResult;
      int length = toInsert.size();
      int resultLen = length / 100; 
      resultLen += (length % 100 == 0) ? 0 : 1;
      int progress = 40;
      
      for (int i = 1; i <= resultLen; i++) {
         // ids is a fresh list for each batch and is not read after the add call.
         ids = new ArrayList<String>();
         // opResult is sized to the batch, so its length also serves as the batch size in from, to
         // and the progress values.
         if (i != resultLen) {
            opResult = new int[100];
         } else {
            opResult =
               new int[length % 100 == 0 ?
                  100 : length % 100];
         } 
         int from = (i - 1) * 100;
         int to = from + opResult.length;
         subList = toInsert.subList(from, to);
         if (subList == null) {
            continue;
         }
         
         int toProgress = 40 + 60 * (from + opResult.length)/allSize;
         
         startRestoreProgress(1, restoreObserver,
               progress, toProgress, 1000, ++generation);

         contactDao.add(subList, ids, opResult); 
         
         if (!allSucceeded(opResult)) {
            notifyObserver(243, 0, -1);
            return 3;
         }
         
         cancelTask();
         if (cancelled) {
            return 1;
         }
         
         progress = 40 + 60 * (from + opResult.length)/allSize;
         
         notifyObserver(242, progress, 0);
      }

      
      long t2 =  System.currentTimeMillis();
      FileLog.logInfo("ContactRestoreOperator", "executeInsert time:" + (t2 - t1));
         
      
      return 2;
   }
   
   /**
    * Splits contactsToRestore into toInsert and toUpdate by running ContactMerger against the
    * phone contacts grouped by name. It adds the item the merger returns, not necessarily the
    * backup item itself. Returns -1 when there is nothing to restore, else 0. Items for which the
    * merger reports neither -1 (insert) nor 0 (update) go into neither list, and the callers count
    * them as skipped.
    */
   private int buildInsertAndUpdateLists() {
      toInsert.clear();
      toUpdate.clear();
      
      if ((contactsToRestore == null)
            || (contactsToRestore.size() == 0)) {
         return -1;
      }
      if ((existingContacts == null)
            || (existingContacts.size() == 0)) {
         // With nothing on the phone to match against, every backup item is inserted, and toInsert
         // becomes a copy of contactsToRestore.
         toInsert = new ArrayList<BackupItem>(contactsToRestore);
         return 0;
      }
   
      // The map is built once per pass, so the merger can look up candidates by display name
      // instead of scanning every contact.
      Map<String, List<BackupItem>> currentPhoneContactMap = buildExistingContactMap();
      
      int length = contactsToRestore.size();
      ContactMerger contactMerger = new ContactMerger();
      // The merger reports its decision through opResult, which each call overwrites, so it is
      // read straight after each call.
      AtomicInteger opResult = new AtomicInteger();
      long t0 = System.currentTimeMillis();
      
      for (int i = 0; i < length; i++) {
         BackupItem backupContact = 
               contactsToRestore.get(i);
         
         BackupItem insertItem = 
               contactMerger.insertContact(opResult, backupContact,
                     currentPhoneContactMap);
         
         if (opResult.get() == -1) {
            toInsert.add(insertItem);
         } else if (opResult.get() == 0) {
            toUpdate.add(insertItem);
         }
      }
      
      long t = System.currentTimeMillis() - t0;
      FileLog.logInfo("ContactRestoreOperator", "generateInsertAndUpdateList() time = " + t);      
      
      return 0;
   }
   
   /**
    * Performs the same split as buildInsertAndUpdateLists but with insertContactMatching. Each
    * inserted item gets the photo at the same index in photoUrls, and updated items get no photo.
    * Every item must be a VCardContact, because of the casts here.
    */
   private int buildListsWithPhotos() {
      toInsert.clear();
      toUpdate.clear();
      
      if ((contactsToRestore == null)
            || (contactsToRestore.size() <= 0)) {
         return -1;
      }
      if ((existingContacts == null)
            || (existingContacts.size() <= 0)) {
         toInsert = new ArrayList<BackupItem>(contactsToRestore);
         // Index i of toInsert matches index i of photoUrls only because toInsert is here a
         // straight copy of contactsToRestore.
         for (int i = 0; i < toInsert.size(); i++) {
            attachPhoto((VCardContact) toInsert.get(i), photoUrls.get(i));
         }
         return 0;
      }
   
      Map<String, List<BackupItem>> currentPhoneContactMap = buildExistingContactMap();
      
      int length = contactsToRestore.size();
      ContactMerger contactMerger = new ContactMerger();
      AtomicInteger opResult = new AtomicInteger();
      long t0 = System.currentTimeMillis();
      
      for (int i = 0; i < length; i++) {
         BackupItem backupContact = 
               contactsToRestore.get(i);
         
         BackupItem insertItem = 
               contactMerger.insertContactMatching(opResult, backupContact,
                     currentPhoneContactMap, true);
         if (opResult.get() == -1) {
            toInsert.add(insertItem);
            // Picks the photo by i, the item's position in contactsToRestore, not by its position
            // in toInsert.
            attachPhoto((VCardContact) insertItem, photoUrls.get(i));
         } else if (opResult.get() == 0) {
            toUpdate.add(insertItem);
         }
      }
      
      long t = System.currentTimeMillis() - t0;
      FileLog.logInfo("ContactRestoreOperator", "generateInsertAndUpdateList() time = " + t);      
      
      return 0;
   }
   
   // Downloads the photo at the given address and adds it to the contact as a PHOTO line.
   private static void attachPhoto(VCardContact contact, String url) {
      // A null or empty address leaves the contact unchanged, and so does a failed download. Any
      // Throwable from the network, decoding or compression is logged and swallowed, so one bad
      // photo does not stop the pass.
      try {
         if (url != null && url.length() > 0) {
            VCardLine line = new VCardLine();
            // The line is built before the download, but it is added to the contact only once
            // image data exists.
            line.appendPart(0, "PHOTO");
            Bitmap bitmap = downloadBitmap(url);
            if (bitmap == null) {
               return;
            }
            line.setData(compressToPng(bitmap));
            contact.setContact(line);
         }
      } catch (Throwable e) {
         FileLog.logError("ContactRestoreOperator", e.getMessage());
         LogFacade.logInfo("getIM Throwable " + e.getMessage());
      }
   }
   
   /**
    * Encodes the bitmap as PNG bytes for the vCard PHOTO line. PNG is lossless, so the quality
    * argument of 100 has no effect.
    */
   private static byte[] compressToPng(Bitmap bitmap) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] data = baos.toByteArray();
      
      return data;
   }
   
   /**
    * Fetches and decodes an image over HTTP. Returns null when an IOException occurs or the stream
    * is not a decodable image. Other exceptions propagate, and attachPhoto catches them.
    */
   public static Bitmap downloadBitmap(String url) {
      Bitmap b = null;
      InputStream in = null;
      try {
         HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
         conn.setDoInput(true);
         conn.connect();
         in = conn.getInputStream();
         b = BitmapFactory.decodeStream(in);
         in.close();
         FileLog.logInfo("ContactRestoreOperator","image download finished." + url);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return b;
   }
   
   /**
    * Appends contact to the list under key, creating the list on first use.
    */
   private void addToMap(String key, BackupItem contact, Map<String, List<BackupItem>> map) {
      List<BackupItem> contactList = map.get(key);

      if (contactList == null) {
         List<BackupItem> list = new ArrayList<BackupItem>();
         list.add(contact);
         map.put(key, list);
      } else {
         contactList.add(contact);
         map.remove(key);
         map.put(key, contactList);
      }

   }

   /**
    * Groups the contacts currently on the phone by display name; contacts
    * without a name share one placeholder key.
    */
   private Map<String, List<BackupItem>> buildExistingContactMap() {

      long t1 = System.currentTimeMillis();
      Map<String, List<BackupItem>> contactMap = new HashMap<String, List<BackupItem>>();

      // existingContacts must be non-null here; both callers check that it is non-empty first.
      int allContactsSize = existingContacts.size();
      
      FileLog.logInfo("ContactRestoreOperator", "contact in db size:" + allContactsSize);

      BackupItem contactEntity;
      String key;

      for (int i = 0; i < allContactsSize; i++) {

         contactEntity = existingContacts.get(i);

         key = ContactHelper.getDisplayName(contactEntity);

         // Blank or null names all fall under one fixed placeholder key, so nameless contacts are
         // grouped together rather than under null or empty keys.
         if (StringUtil.isBlankOrNull(key)) {
            key = "no_name_18+(_*&)-=QqPiM~@!3";
         }

         addToMap(key, contactEntity, contactMap);
      }

      long t2 = System.currentTimeMillis();

      FileLog.logInfo("ContactRestoreOperator", "getCurrentContactMap"
            + " finish! time=" + (t2 - t1));

      return contactMap;
   }
   
   /**
    * Prefers the binary backup contact2.bak over the text backup contact.bak. Returns -1 when
    * neither exists in workDir, otherwise the reader's status.
    */
   private int loadBackupFile() {
      File newFile = new File(workDir + "/contact2.bak");
      if (newFile.exists()) {
         return readBinaryBackup(newFile);
      } 
      File oldFile = new File(workDir + "/contact.bak");
      if (oldFile.exists()) {
         return readTextBackup(oldFile);
      }
      return -1;
   }
   
   /**
    * Reads a backup that holds one encoded record per line. Each line is decoded by TextCodec and
    * decrypted by decrypt2, and is kept only if it forms a whole vCard from BEGIN:VCARD to
    * END:VCARD. A line that fails any step is skipped rather than ending the read. Returns -1 if
    * the file can't be opened, -2 when cancelled, and 0 otherwise.
    */
   private int readTextBackup(File file) {
      BufferedReader br = FileUtils.openReader(file);
      if (br == null) {
         return -1;
      }
      
      String line = null;
      VCardCodec codec = VCardCodec.getVCard(1);
      contactsToRestore = new ArrayList<BackupItem>();
      try {
         while ((line = br.readLine()) != null) {
            byte[] ret = TextCodec.decode(line);
            if (ret == null) {
               continue;
            }
            String r2 = decrypt2(ret);
            if (r2 == null) {
               continue;
            }
            String vcard = r2.trim();
            
            if (vcard.startsWith("BEGIN:VCARD") && vcard.endsWith("END:VCARD")) {
               BackupItem item = null;
               try {
                  item = codec.parseVcard(vcard);
               } catch (Exception e) {
                  FileLog.logError("ContactRestoreOperator", "getAllContactsFromFile(),parse vcard" + e.getMessage());
                  continue;
               } 
               // Items the account filter flags are dropped and never restored.
               if (!ContactAccountFilterAndGetTimeReminder.isEntityNeedFilter(item)) {
                  contactsToRestore.add(item);
               }  
            } 
            // Checked after every line, so a cancel stops the read partway through the file.
            if (cancelled) {
               return -2;
            }
         }
      } catch (IOException e) {
         FileLog.logError("ContactRestoreOperator", "getAllContactsFromFile()" + e.getMessage());
         e.printStackTrace();
         return 0;
      } finally {
         if (br != null) {
            try {
               br.close();
            } catch (IOException e) {
               FileLog.logError("ContactRestoreOperator", "getAllContactsFromFile():" + e.toString());
               e.printStackTrace();
            }
         }
      }
      
      return 0;
   }
   
   /**
    * Rejects a length below zero or above limit. Callers pass the file size, since no record can
    * be longer than the file holding it. A corrupt header reading as 5,000,000 in a 1,000-byte
    * file throws IOException instead of allocating 5 MB.
    */
   private static byte[] allocateRecord(int length, long limit) throws IOException {
      if (length < 0 || length > limit) {
         throw new IOException("invalid record length: " + length);
      }
      return new byte[length];
   }
   
   // Each record is a 4-byte length header followed by the encoded vCard.
   private int readBinaryBackup(File file) {
      FileInputStream fins = null;
      byte[] header = new byte[4];
      byte[] realBody;
      VCardCodec codec= VCardCodec.getVCard(1);
      contactsToRestore = new ArrayList<BackupItem>();
      try {
         fins = new FileInputStream(file);
         
         // An empty file yields -1 before any record is read.
         if (fins.read(header) == -1) {
            return -1;
         }
         
         // fileLength bounds every record length through allocateRecord.
         long fileLength = file.length();
         int realLength = StringUtil.bytesToInt(header);
         realBody = allocateRecord(realLength, fileLength);

         // Each pass decrypts and parses one record, then reads the next header. Reaching the end
         // of the file where a header should start ends the loop normally.
         while ((fins.read(realBody, 0, realLength)) != -1) {
            String r2 = decrypt2(realBody);
            // A record that fails to decrypt ends the whole read with -1, unlike the text reader,
            // which skips bad lines.
            if (r2 == null) {
               return -1;
            }
            
            BackupItem item = codec.parseVcard(r2);
            
            if (!ContactAccountFilterAndGetTimeReminder.isEntityNeedFilter(item)) {
               contactsToRestore.add(item);
            }
            
            if (cancelled) {
               return -2;
            }
            if (fins.read(header) == -1) {
               break;
            }
            realLength = StringUtil.bytesToInt(header);
            realBody = allocateRecord(realLength, fileLength);
         }
      } catch (Exception e) {
         FileLog.logError("ContactRestoreOperator", "getAllContactsFromFile()" + e.getMessage());
         e.printStackTrace();
         return 0;
      } finally {
         if (fins != null) {
            try {
               fins.close();
            } catch (IOException e) {
               FileLog.logError("ContactRestoreOperator", "getAllContactsFromFile():" + e.toString());
               e.printStackTrace();
            }
         }
      }
      
      return 0;
   }
}
