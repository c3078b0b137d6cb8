/*
 * Finds groups of likely duplicate device contacts and merges them through the contact DAO.
 * getMergedContacts first reads every contact lightly and removes candidates from a pool in
 * stages: same display name, DuplicateGrouper groups, shared names, then shared email. It re-reads
 * only the candidates in full and wraps them as ContactGroup objects, whose consistency flag comes
 * from a pairwise strict comparison. autoMerge and deleteRepeatContact2 take groups already
 * chosen, combine each one through the account.login2.ContactMerger judge, delete the losing ids
 * and update the survivor. Both then compare the device contact count with the count expected from
 * the group sizes and re-add survivors that went missing. The DAO, the judge and a batch cursor
 * are instance fields that are shared across calls without synchronization.
 */
package app.contacts;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.contact.merge.LabeledValue;
import app.contact.merge.VCardConverter;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import callback2.ContactMergeItem;
import callback2.ContactMergeState;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ContactMerger {
   public static final String TAG = "f";
   /**
    * Created on first need by ensureDao(); the SYSContactDao casts below rely on what that
    * returns.
    */
   private ContactDao contactDao = null;
   /**
    * Cursor into the merge data for buildMergeGroups; autoMerge resets it to 0 before each run.
    */
   private int batchIndex = 0;
   /**
    * Merge and comparison judge, created lazily by whichever of autoMerge, deleteRepeatContact2 or
    * checkGroupConsistency runs first.
    */
   private account.login2.ContactMerger mergeJudge = null;
   //这些账户类型的联系人合并时保留其 id
   private final String[] allowedAccountTypes = {"com.xiaomi"};

   /**
    * Collects every TEL line of the contact as a label/value pair, with part 1 as the label and
    * part 2 as the value; returns an empty list when isChanged() is false. The walk is cursor
    * style: isDeleted() ends it and the discarded isEmpty() call closes each pass. parseEmails,
    * parseAddresses, parseImAccounts and parseUrls follow the same pattern and differ only in the
    * line type they match.
    */
   public static List<LabeledValue> parsePhones(BackupItem contact) {
      List<LabeledValue> result = new ArrayList();
      if (contact.isChanged()) {
         while(!contact.isDeleted()) {
            VCardLine line = contact.getContact();
            if (line != null) {
               String type;
               // A null type part is skipped rather than compared, so lines without part 0 cannot
               // throw here.
               if ((type = line.getPart(0)) != null && type.equals("TEL")) {
                  LabeledValue entry;
                  (entry = new LabeledValue()).value = line.getPart(2);
                  entry.label = line.getPart(1);
                  result.add(entry);
               }
            }

            // Called only for its effect; its result is unused.
            contact.isEmpty();
         }
      }

      return result;
   }

   /**
    * Same walk as parsePhones, keeping EMAIL lines.
    */
   public static List<LabeledValue> parseEmails(BackupItem contact) {
      List<LabeledValue> result = new ArrayList();
      if (contact.isChanged()) {
         while(!contact.isDeleted()) {
            VCardLine line = contact.getContact();
            if (line != null) {
               String type;
               if ((type = line.getPart(0)) != null && type.equals("EMAIL")) {
                  LabeledValue entry;
                  (entry = new LabeledValue()).value = line.getPart(2);
                  entry.label = line.getPart(1);
                  result.add(entry);
               }
            }

            contact.isEmpty();
         }
      }

      return result;
   }

   /**
    * Same walk as parsePhones, keeping ADR lines.
    */
   public static List<LabeledValue> parseAddresses(BackupItem contact) {
      List<LabeledValue> result = new ArrayList();
      if (contact.isChanged()) {
         while(!contact.isDeleted()) {
            VCardLine line = contact.getContact();
            if (line != null) {
               String type;
               if ((type = line.getPart(0)) != null && type.equals("ADR")) {
                  LabeledValue entry;
                  (entry = new LabeledValue()).value = line.getPart(2);
                  entry.label = line.getPart(1);
                  result.add(entry);
               }
            }

            contact.isEmpty();
         }
      }

      return result;
   }

   /**
    * Same walk as parsePhones, keeping X-TC-IM lines.
    */
   public static List<LabeledValue> parseImAccounts(BackupItem contact) {
      List<LabeledValue> result = new ArrayList();
      if (contact.isChanged()) {
         while(!contact.isDeleted()) {
            VCardLine line = contact.getContact();
            if (line != null) {
               String type;
               if ((type = line.getPart(0)) != null && type.equals("X-TC-IM")) {
                  LabeledValue entry;
                  (entry = new LabeledValue()).value = line.getPart(2);
                  entry.label = line.getPart(1);
                  result.add(entry);
               }
            }

            contact.isEmpty();
         }
      }

      return result;
   }

   /**
    * Same walk as parsePhones, keeping URL lines.
    */
   public static List<LabeledValue> parseUrls(BackupItem contact) {
      List<LabeledValue> result = new ArrayList();
      if (contact.isChanged()) {
         while(!contact.isDeleted()) {
            VCardLine line = contact.getContact();
            if (line != null) {
               String type;
               if ((type = line.getPart(0)) != null && type.equals("URL")) {
                  LabeledValue entry;
                  (entry = new LabeledValue()).value = line.getPart(2);
                  entry.label = line.getPart(1);
                  result.add(entry);
               }
            }

            contact.isEmpty();
         }
      }

      return result;
   }

   /**
    * Returns null, not an empty list, in three cases: the permission limit says not to run,
    * contact permission has not been checked, or anything is thrown while loading. Otherwise it
    * returns loadMergeCandidates(), which may itself be null, so callers must treat null as no
    * result.
    */
   @Nullable
   public LinkedList<ContactGroup> getMergedContacts() {
      if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
         return null;
      } else if (!ContactPermissionHelper.isContactPermissionChecked()) {
         return null;
      } else {
         FileLog.logInfo(TAG, "getMergeContact begin");

         try {
            LinkedList<ContactGroup> groups = this.loadMergeCandidates();
            FileLog.logInfo(TAG, "getMergeContact end");
            return groups;
         } catch (Throwable e) {
            FileLog.logError(TAG, "getMergeContact e=" + e.toString());
            e.printStackTrace();
            return null;
         }
      }
   }

   /**
    * Merges each group of ids in mergeData and returns the resulting survivors, or null for null
    * or empty input or for any exception. The steps run in a fixed order: compute the expected
    * count, merge the groups, delete the losers, update the changed survivors, wait, recount, and
    * re-add missing survivors.
    */
   @Nullable
   public List<BackupItem> autoMerge(ArrayList<List<ContactMergeState>> mergeData) {
      try {
         if (mergeData != null && mergeData.size() != 0) {
            ArrayList<String> deleteIds = new ArrayList<>();
            ArrayList<BackupItem> mergedContacts = new ArrayList<>();
            LinkedList<BackupItem> changedContacts = new LinkedList<>();
            if (this.mergeJudge == null) {
               this.mergeJudge = new account.login2.ContactMerger();
            }

            // Worked example: 100 local contacts and groups of 3 and 2 ids give 100 - 5 + 2 = 97,
            // since each group should shrink to one contact. This has to run before any write,
            // because it reads the live count.
            int expectedCount = this.expectedContactCount(mergeData);
            FileLog.logInfo(TAG, "contactShouldSizeBeforeAutoMerge = " + expectedCount);
            // buildMergeGroups advances this cursor, so it must start at 0 for this call's data.
            this.batchIndex = 0;

            // buildMergeGroups consumes every remaining batch in one call and leaves batchIndex at
            // the end, so the next call returns null. The body therefore runs at most once.
            while(true) {
               ArrayList<ArrayList<BackupItem>> groups = this.buildMergeGroups(mergeData);
               if (groups == null) {
                  break;
               }

               Iterator<ArrayList<BackupItem>> groupIterator = groups.iterator();

               while(groupIterator.hasNext()) {
                  List<BackupItem> group;
                  // Null groups and groups with fewer than two entries are skipped; the size count
                  // includes null slots.
                  if ((group = groupIterator.next()) != null && group.size() >= 2) {
                     this.mergeGroup(group, changedContacts, deleteIds, mergedContacts);
                  }
               }

               // Deletes run before updates, and both helpers clear their lists, so the lists
               // start empty on any later pass.
               this.deleteByIds(deleteIds);
               this.updateContacts(changedContacts);
            }

            // Fixed 100 ms pause, so the recount is taken a moment after the writes.
            this.sleepMillis(100);
            int actualCount = this.getLocalContactCount();
            FileLog.logDebug(TAG, "contactSizeAfterAutoMerge = " + actualCount);
            // Equal counts are reported with code 30657. Only a shortfall triggers repair; a
            // higher count is only logged.
            if (actualCount == expectedCount) {
               FileLog.logInfo(TAG, "contactSizeAfterAutoMerge == contactShouldSizeBeforeAutoMerge");
               SoftUseUploadController.reportCount(30657, false);
            } else {
               FileLog.logInfo(TAG, "contactSizeAfterAutoMerge != contactShouldSizeBeforeAutoMerge");
               if (actualCount < expectedCount) {
                  FileLog.logInfo(TAG, "contactSizeAfterAutoMerge < contactShouldSizeBeforeAutoMerge");
                  // Re-adds survivors whose ids no longer resolve through the DAO, then recounts
                  // once. A remaining mismatch is reported, with an extra report when the count is
                  // still short.
                  this.insertMissingContacts(mergedContacts);
                  this.sleepMillis(100);
                  int countInDb;
                  if ((countInDb = this.getLocalContactCount()) != expectedCount) {
                     FileLog.logInfo(TAG, "contactCountInDB != contactShouldSizeBeforeAutoMerge");
                     SoftUseUploadController.reportCount(30658, false);
                     if (countInDb < expectedCount) {
                        FileLog.logInfo(TAG, "contactCountInDB < contactShouldSizeBeforeAutoMerge");
                        SoftUseUploadController.reportCount(30664, false);
                     }
                  }
               }
            }

            // Holds every survivor, changed or not, under its chosen source id.
            return mergedContacts;
         }

         return null;
      } catch (Exception e) {
         FileLog.logError(TAG, e.toString());
         return null;
      }
   }

   /**
    * Re-adds contacts whose source ids a batch query cannot find; null contacts and ones with
    * empty ids are left out of the lookup. If the query returns null or nothing, the whole input
    * list is added, including the left-out entries. If it returns as many items as ids were asked
    * for, nothing is added. Otherwise each id without a match is added.
    */
   private void insertMissingContacts(List<BackupItem> contacts) {
      if (contacts != null) {
         int size;
         if ((size = contacts.size()) > 0) {
            List<BackupItem> missingContacts = new ArrayList<>();
            this.ensureDao();
            // Keyed by source id. With duplicate ids the last contact wins, and that contact is
            // the one re-added.
            Map<String, BackupItem> contactById = new HashMap<>();
            if (size > 0) {
               List<String> ids = new ArrayList<>();
               for (BackupItem contact : contacts) {
                  if (contact != null) {
                     String id = contact.getSourceId();
                     if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                        contactById.put(id, contact);
                     }
                  }
               }

               String[] idArray = ids.toArray(new String[0]);
               // No usable ids means nothing can be checked, so nothing is added.
               if (idArray.length <= 0) {
                  return;
               }

               BackupItem[] existing;
               if ((existing = this.contactDao.queryBatch(idArray)) != null && existing.length > 0) {
                  // Equal lengths count as all present; the per-id check runs only when the
                  // lengths differ. Example: asking for a, b and c and getting results for a and c
                  // adds only the contact for b.
                  if (existing.length != idArray.length) {
                     for(int i = 0; i < idArray.length; ++i) {
                        String id;
                        if (!TextUtils.isEmpty(id = idArray[i])) {
                           boolean found = false;
                           int j = 0;

                           // Linear scan of the results for this id: found becomes true at the
                           // first entry with the same source id, and the id is queued only when
                           // no entry matches.
                           while(true) {
                              if (j < existing.length) {
                                 if (existing[j] == null || !id.equals(existing[j].getSourceId())) {
                                    ++j;
                                    continue;
                                 }

                                 found = true;
                              }

                              if (!found) {
                                 missingContacts.add(contactById.get(id));
                              }
                              break;
                           }
                        }
                     }

                     this.addContacts(missingContacts);
                  }
               } else {
                  this.addContacts(contacts);
               }
            }
         }
      }
   }

   /**
    * Adds through the DAO. The results list and the per-item codes are passed to the call but are
    * not read here.
    */
   private void addContacts(List<BackupItem> contacts) {
      if (contacts != null && contacts.size() > 0) {
         ArrayList results = new ArrayList();
         int[] resultCodes = new int[contacts.size()];
         this.contactDao.add(contacts, results, resultCodes);
      }
   }

   /**
    * Collapses the contacts into mergedContact: it chooses one id to keep, deletes the others,
    * writes mergedContact under the kept id and checks the count. Returns 0 on every path,
    * including after a caught exception, so the result says nothing about success.
    */
   int deleteRepeatContact2(List<ContactMergeItem> contacts, ContactMergeItem mergedContact, boolean isLogined) {
      try {
         if (contacts != null) {
            if (contacts.size() <= 0) {
               return 0;
            }

            FileLog.logInfo(TAG, "deleteRepeatContact() isLogined = " + isLogined);
            // When logged in, the ids involved are only logged here.
            if (isLogined) {
               FileLog.logInfo(TAG, "进回收站");
               this.logMergeIds(contacts, mergedContact);
            }

            String keepId = null;
            List<String> deleteIds = new ArrayList<>();
            Iterator<ContactMergeItem> iterator;
            // A non-blank getBirthday() on mergedContact becomes the kept id directly. Otherwise,
            // if any contact has a non-blank getNickname(), mergedContact.getPhone() is used; if
            // the kept id is still blank after that, the first contact's getPhone() is used.
            if (StringUtil.isBlank(mergedContact.getBirthday())) {
               iterator = contacts.iterator();

               // The labelled break leaves both loops at the first non-blank nickname, or when the
               // contacts run out.
               search:
               while(true) {
                  while(true) {
                     if (!iterator.hasNext()) {
                        break search;
                     }

                     if (!StringUtil.isBlank(iterator.next().getNickname())) {
                        keepId = mergedContact.getPhone();
                        break search;
                     }

                  }
               }

               if (StringUtil.isBlank(keepId)) {
                  keepId = contacts.get(0).getPhone();
               }
            } else {
               keepId = mergedContact.getBirthday();
            }

            // Every contact whose getPhone() differs from the kept id is queued for deletion, so
            // getPhone() must be non-null here. Example: ids 5, 7 and 9 with kept id 7 delete 5
            // and 9.
            iterator = contacts.iterator();

            while(iterator.hasNext()) {
               ContactMergeItem contact;
               if (!(contact = iterator.next()).getPhone().equals(keepId)) {
                  deleteIds.add(contact.getPhone());
               }
            }

            if (this.mergeJudge == null) {
               this.mergeJudge = new account.login2.ContactMerger();
            }

            // The vCard is built before setPhone changes mergedContact, and its source id is then
            // set separately, so both end up with the kept id.
            BackupItem vCard = VCardConverter.toVCard(mergedContact);
            mergedContact.setPhone(keepId);
            vCard.setSourceId(keepId);
            List<BackupItem> updateList = new ArrayList<>();
            updateList.add(vCard);
            // A separate copy is needed because updateContacts clears updateList, while
            // checkCountAfterMerge still needs the contact.
            List<BackupItem> checkList = new ArrayList<>();
            checkList.addAll(updateList);
            int localCount = this.getLocalContactCount();
            // Read before deleting: n contacts become one, so 50 local contacts and a group of 3
            // give 50 - 3 + 1 = 48.
            int expectedCount = localCount - contacts.size() + 1;
            this.deleteByIds(deleteIds);
            this.updateContacts(updateList);
            this.checkCountAfterMerge(checkList, expectedCount);
         }
      } catch (Exception e) {
         FileLog.logError(TAG, e.toString());
      }

      return 0;
   }

   /**
    * Logging only: it logs each non-empty id, then the merged contact's id, then how many distinct
    * ids were seen. Nothing is written or returned.
    */
   private void logMergeIds(List<ContactMergeItem> contacts, ContactMergeItem mergedContact) {
      if (contacts != null) {
         int size;
         if ((size = contacts.size()) > 0) {
            FileLog.logInfo(TAG, "needMergeContactListLength = " + size);
            List<String> ids = new ArrayList<>();
            for (ContactMergeItem contact : contacts) {
               if (contact == null) {
                  continue;
               }

               String id = contact.getPhone();
               if (TextUtils.isEmpty(id)) {
                  continue;
               }

               FileLog.logInfo(TAG, "rawId = " + id);
               // Repeated ids are logged each time but counted once.
               if (ids.contains(id)) {
                  continue;
               }

               ids.add(id);
            }

            if (mergedContact != null) {
               String id = mergedContact.getPhone();
               FileLog.logInfo(TAG, "newContactId (1) = " + id);
               if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
                  ids.add(id);
                  FileLog.logInfo(TAG, "newContactId (2) = " + id);
               }
            }

            FileLog.logInfo(TAG, "idSet.length = " + ids.size());
         }
      }
   }

   /**
    * Same count check and repair as the end of autoMerge, with its own report codes. Only a
    * shortfall triggers re-adding; a higher count is only logged, and a null or empty list skips
    * the check.
    */
   private void checkCountAfterMerge(List<BackupItem> contacts, int expectedCount) {
      if (contacts != null && contacts.size() > 0) {
         int localCount = this.getLocalContactCount();
         if (localCount == expectedCount) {
            FileLog.logInfo(TAG, "localContactsCount == shouldCount");
            SoftUseUploadController.reportCount(30665, false);
         } else {
            FileLog.logInfo(TAG, "localContactsCount != shouldCount");
            if (localCount < expectedCount) {
               FileLog.logInfo(TAG, "localContactsCount < shouldCount");
               this.insertMissingContacts(contacts);
               this.sleepMillis(100);
               int countInDb;
               if ((countInDb = this.getLocalContactCount()) != expectedCount) {
                  FileLog.logInfo(TAG, "contactCountInDB != contactShouldSizeBeforeAutoMerge");
                  SoftUseUploadController.reportCount(30666, false);
                  if (countInDb < expectedCount) {
                     FileLog.logInfo(TAG, "contactCountInDB < contactShouldSizeBeforeAutoMerge");
                     SoftUseUploadController.reportCount(30667, false);
                  }
               }
            }
         }

      }
   }

   /**
    * True when the contact has an ACCOUNTTYPE line whose part 2 matches an entry of
    * allowedAccountTypes, ignoring case; null gives false. It walks the lines like the parse
    * methods, but starts without testing the result of isChanged() and returns at the first match.
    */
   private boolean isInAllowedAccount(BackupItem contact) {
      boolean matched = false;
      if (contact == null) {
         return false;
      } else {
         contact.isChanged();

         while(!contact.isDeleted()) {
            VCardLine line;
            // Part 0 must be non-null here, since equals is called on it directly.
            if ((line = contact.getContact()) != null && line.getPart(0).equals("ACCOUNTTYPE")) {
               int index = 0;

               while(true) {
                  if (index < this.allowedAccountTypes.length) {
                     if (!this.allowedAccountTypes[index].equalsIgnoreCase(line.getPart(2))) {
                        ++index;
                        continue;
                     }

                     matched = true;
                  }

                  if (matched) {
                     return matched;
                  }
                  break;
               }
            }

            contact.isEmpty();
         }

         return matched;
      }
   }

   /**
    * Folds the group left to right into one survivor through mergeJudge.mergeContacts. After each
    * step it decides which source id the survivor keeps and queues the other for deletion. A
    * non-null survivor is always added to mergedContacts, and to changedContacts only if some step
    * returned 0, 1 or 2.
    */
   private void mergeGroup(List<BackupItem> group, List<BackupItem> changedContacts, List<String> deleteIds, List<BackupItem> mergedContacts) {
      // Out-parameter that mergeContacts fills with the outcome code read by the branches below.
      AtomicInteger resultCode = new AtomicInteger();
      boolean changed = false;
      BackupItem merged = group.get(0);
      int size = group.size();

      for(int index = 1; index < size; ++index) {
         BackupItem other;
         // Null entries come from ids the query did not return. A null first slot is filled by the
         // first non-null entry instead of merging.
         if ((other = group.get(index)) != null && merged == null) {
            merged = other;
         } else if (other != null) {
            // The ids and account checks are read before mergeContacts, because merged is replaced
            // by its result.
            String mergedId = merged.getSourceId();
            String otherId = other.getSourceId();
            boolean mergedAllowed = this.isInAllowedAccount(merged);
            boolean otherAllowed = this.isInAllowedAccount(other);
            merged = this.mergeJudge.mergeContacts(merged, other, resultCode);
            // For -2 the survivor becomes other, not the judged result. Other takes the current
            // survivor's id if that contact is from an allowed account, and otherwise keeps its
            // own; the remaining id is deleted. This branch does not mark the group changed.
            if (resultCode.get() == -2) {
               if (mergedAllowed) {
                  other.setSourceId(mergedId);
                  deleteIds.add(otherId);
               } else {
                  other.setSourceId(otherId);
                  deleteIds.add(mergedId);
               }

               merged = other;
            } else if (resultCode.get() == 1) {
               // The current survivor's id is kept unless only other is from an allowed account.
               // Example: merged not allowed and other allowed gives merged otherId and deletes
               // mergedId.
               if (!mergedAllowed && otherAllowed) {
                  merged.setSourceId(otherId);
                  deleteIds.add(mergedId);
               } else {
                  merged.setSourceId(mergedId);
                  deleteIds.add(otherId);
               }

               changed = true;
            } else if (resultCode.get() == 2) {
               // For 2, other's id is favoured: mergedId is kept only when merged is allowed and
               // other is not.
               if (mergedAllowed && !otherAllowed) {
                  merged.setSourceId(mergedId);
                  deleteIds.add(otherId);
               } else {
                  merged.setSourceId(otherId);
                  deleteIds.add(mergedId);
               }

               changed = true;
            } else if (resultCode.get() == 0) {
               if (!mergedAllowed && otherAllowed) {
                  merged.setSourceId(otherId);
                  deleteIds.add(mergedId);
               } else {
                  merged.setSourceId(mergedId);
                  deleteIds.add(otherId);
               }

               changed = true;
            }
         }
      }

      // Nothing survived, for example because every entry was null, so nothing is recorded.
      if (merged == null) {
         return;
      }
      // Only changed survivors need an update write; every survivor is returned to the caller.
      if (changed) {
         changedContacts.add(merged);
      }

      mergedContacts.add(merged);
   }

   /**
    * Turns every remaining batch of ContactMergeState ids into a list of full contacts, using one
    * DAO query for all the ids. Returns null when the cursor is already at the end or the query
    * returns null. Each batch keeps its id order, and an id the query did not return leaves a null
    * slot: a batch [a, b] with b absent becomes [contactA, null].
    */
   private ArrayList<ArrayList<BackupItem>> buildMergeGroups(ArrayList<List<ContactMergeState>> mergeData) {
      int size = mergeData.size();
      long startTime = System.currentTimeMillis();
      if (this.batchIndex >= size) {
         return null;
      } else {
         ArrayList idGroups = new ArrayList();
         ArrayList allIds = new ArrayList();

         // Advances the shared batchIndex to the end, so a second call with the same data returns
         // null.
         for(; this.batchIndex < size; ++this.batchIndex) {
            List<ContactMergeState> batch;
            // Null and empty batches are dropped and produce no group.
            if ((batch = mergeData.get(this.batchIndex)) != null && batch.size() != 0) {
               ArrayList ids = new ArrayList();
               Iterator<ContactMergeState> stateIterator = batch.iterator();

               while(stateIterator.hasNext()) {
                  ContactMergeState state = stateIterator.next();
                  // Ids are gathered across all batches so that a single query serves them all.
                  allIds.add(state.getPhone());
                  ids.add(state.getPhone());
               }

               idGroups.add(ids);
            }
         }

         Map contactById = new HashMap();
         ArrayList groups = new ArrayList();
         this.ensureDao();
         List contacts;
         if ((contacts = ((SYSContactDao)this.contactDao).queryBatch(allIds, BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS)) == null) {
            return null;
         } else {
            Iterator contactIterator = contacts.iterator();

            BackupItem contact;
            while(contactIterator.hasNext()) {
               contact = (BackupItem)contactIterator.next();
               // Keyed by source id; the lookup below depends on getSourceId() matching the ids
               // sent in the query.
               contactById.put(contact.getSourceId(), contact);
            }

            Iterator groupIterator = idGroups.iterator();

            while(groupIterator.hasNext()) {
               ArrayList ids = (ArrayList)groupIterator.next();
               ArrayList group = new ArrayList();
               Iterator idIterator = ids.iterator();

               while(idIterator.hasNext()) {
                  String id = (String)idIterator.next();
                  group.add((BackupItem)contactById.get(id));
               }

               groups.add(group);
            }

            FileLog.logInfo("RP", "getentity list time = " + (System.currentTimeMillis() - startTime));
            return groups;
         }
      }
   }

   /** 按共有的数据项分组，每个联系人最多加入一组 */
   private Map<String, List<String>> groupByCommonData(Collection<BackupItem> contacts) {
      // Groups contacts by shared email address. The first contact seen with a value owns it, and
      // a later contact with the same value forms a two-member group with the owner, stored under
      // that value. If the owner is already grouped, the later contact joins the group stored
      // under that value when one exists; otherwise its next value is tried. Example: A, B and C
      // all have x; A owns x, B creates x = [A, B], and C joins to give [A, B, C].
      Map<String, List<String>> groups = new HashMap<>();
      if (contacts != null && contacts.size() != 0) {
         Set<String> groupedIds = new HashSet<>();
         Map<String, String> ownerByValue = new HashMap<>();
         for (BackupItem contact : contacts) {
            for (String value : (List<String>) ContactHelper.getEmailAddresses(contact)) {
               if (StringUtil.isBlank(value)) {
                  continue;
               }

               String ownerId = ownerByValue.get(value);
               if (ownerId == null) {
                  ownerByValue.put(value, contact.getSourceId());
                  continue;
               }

               // A contact listing the same address twice matches itself; the match is logged and
               // skipped.
               if (ownerId.equals(contact.getSourceId())) {
                  FileLog.logInfo(TAG, "contactId = " + ownerId);
                  continue;
               }

               if (groupedIds.contains(ownerId)) {
                  List<String> group = groups.get(value);
                  if (group != null) {
                     group.add(contact.getSourceId());
                     groupedIds.add(contact.getSourceId());
                     // The break ends this contact's scan at its first successful join.
                     break;
                  }
                  continue;
               }

               List<String> group = new ArrayList<>();
               group.add(ownerId);
               group.add(contact.getSourceId());
               groups.put(value, group);
               groupedIds.add(ownerId);
               groupedIds.add(contact.getSourceId());
               break;
            }
         }

         return groups;
      }

      return groups;
   }

   private Set<String> collectDuplicateIds(Collection<BackupItem> contacts) {
      // Returns the id of every contact whose display name, compared exactly, is shared with
      // another contact; empty names are ignored. Example: names Ann, Bob, Ann give both Ann ids.
      // A third Ann adds its own id, and the set absorbs the repeated first id.
      Set<String> duplicateIds = new HashSet<>();
      if (contacts != null && contacts.size() != 0) {
         Map<String, String> idByName = new HashMap<>();
         for (BackupItem contact : contacts) {
            String name = ContactHelper.getDisplayName(contact);
            if (TextUtils.isEmpty(name)) {
               continue;
            }

            String firstId = idByName.get(name);
            if (firstId == null) {
               idByName.put(name, contact.getSourceId());
               continue;
            }

            duplicateIds.add(firstId);
            duplicateIds.add(contact.getSourceId());
         }

         idByName.clear();
         return duplicateIds;
      }

      return duplicateIds;
   }

   /**
    * Returns merge groups in a fixed order: same-name, primary and secondary DuplicateGrouper
    * groups, shared-name, then shared-email groups. Each stage sees only the contacts that earlier
    * stages left in contactById, and all candidates are then re-read with full data in one query.
    * Returns null when there are no ids, no valid light contacts or no full contacts.
    */
   private final LinkedList<ContactGroup> loadMergeCandidates() {
      this.ensureDao();
      long startTime = System.currentTimeMillis();
      List entityIds = this.contactDao.getAllEntityId(null, false);
      if (entityIds != null && entityIds.size() != 0) {
         // The first pass reads only names, phones and emails; full data is read later, for
         // candidates only.
         List contacts = ((SYSContactDao)this.contactDao).queryBatch(entityIds, BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
         FileLog.logInfo(TAG, "read name number email cost time = " + (System.currentTimeMillis() - startTime));
         ContactHelper.removeInvalidFromList(contacts);
         if (contacts != null && contacts.size() != 0) {
            Map<String, BackupItem> contactById = new HashMap<>();
            for (BackupItem contact : (List<BackupItem>) contacts) {
               contactById.put(contact.getSourceId(), contact);
            }

            Set<String> candidateIds = new HashSet<>();
            // Same-name contacts leave the pool first, so later stages never see them.
            Set<String> sameNameIds = this.collectDuplicateIds((Collection) contacts);
            for (String id : sameNameIds) {
               contactById.remove(id);
               candidateIds.add(id);
            }

            ArrayList<ArrayList<String>> primaryGroups = new ArrayList<>();
            ArrayList<ArrayList<String>> secondaryGroups = new ArrayList<>();
            ArrayList<ArrayList<String>> remainingGroups = new ArrayList<>();
            DuplicateGrouper grouper = new DuplicateGrouper();
            // The grouper reads contactById after the same-name removal; the ids of its first two
            // outputs are moved to the candidates below.
            grouper.groupDuplicates(contactById, primaryGroups, secondaryGroups, remainingGroups);
            Iterator<ArrayList<String>> groupIterator = primaryGroups.iterator();

            while(groupIterator.hasNext()) {
               for (String id : groupIterator.next()) {
                  contactById.remove(id);
                  candidateIds.add(id);
               }
            }

            groupIterator = secondaryGroups.iterator();

            while(groupIterator.hasNext()) {
               for (String id : groupIterator.next()) {
                  contactById.remove(id);
                  candidateIds.add(id);
               }
            }

            // Shared-name matching runs only on contacts still left in the pool.
            Map<String, List<String>> sharedNameGroups = grouper.findSharedNames(contactById.values(), true);
            Iterator<List<String>> listIterator = sharedNameGroups.values().iterator();

            while(listIterator.hasNext()) {
               for (String id : listIterator.next()) {
                  contactById.remove(id);
                  candidateIds.add(id);
               }
            }

            // Email grouping is the last stage. Its ids are not removed from the pool, which is
            // cleared right after.
            Map<String, List<String>> commonDataGroups = this.groupByCommonData(contactById.values());
            listIterator = commonDataGroups.values().iterator();

            while(listIterator.hasNext()) {
               for (String id : listIterator.next()) {
                  candidateIds.add(id);
               }
            }

            // The map is reused to hold the full contacts re-read below.
            contactById.clear();
            List candidateList = new ArrayList<>();
            for (String id : candidateIds) {
               candidateList.add(id);
            }

            // One query reads full data for every candidate id.
            List fullContacts = ((SYSContactDao)this.contactDao).queryBatch(candidateList, BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
            if (fullContacts != null && fullContacts.size() != 0) {
               for (BackupItem contact : (List<BackupItem>) fullContacts) {
                  contactById.put(contact.getSourceId(), contact);
               }

               // Name groups start consistent, and primary and secondary groups are built with
               // true, while shared-name and email groups are built with false.
               // checkGroupConsistency can only clear the flag, so those last two stay false.
               Map<String, ContactGroup> nameGroups = this.buildGroupsByName(contactById, sameNameIds);
               ArrayList<ContactGroup> primaryContactGroups = this.buildGroupsWithFlag(contactById, primaryGroups, true);
               ArrayList<ContactGroup> secondaryContactGroups = this.buildGroupsWithFlag(contactById, secondaryGroups, true);
               List<ContactGroup> sharedNameContactGroups = this.buildGroupsFromLists(contactById, sharedNameGroups.values());
               List<ContactGroup> commonDataContactGroups = this.buildGroupsFromLists(contactById, commonDataGroups.values());
               LinkedList<ContactGroup> result = new LinkedList<>();
               // The order of these addAll calls sets the order callers receive.
               result.addAll(nameGroups.values());
               result.addAll(primaryContactGroups);
               result.addAll(secondaryContactGroups);
               result.addAll(sharedNameContactGroups);
               result.addAll(commonDataContactGroups);
               return result;
            }

            return null;
         }

         return null;
      }

      return null;
   }

   /**
    * Lazily creates the DAO. addContacts does not call this itself and relies on
    * insertMissingContacts having done so.
    */
   private void ensureDao() {
      if (this.contactDao == null) {
         this.contactDao = DaoFactory.createDao(1);
      }

   }

   /**
    * Wraps each non-empty id list as a ContactGroup, looking contacts up in contactById; an id
    * that is not found gives a null entry. Each group is marked inconsistent, and the pairwise
    * check runs over all groups once the input is used up. The do-while skips null lists.
    */
   private List<ContactGroup> buildGroupsFromLists(Map<String, BackupItem> contactById, Collection<List<String>> idLists) {
      List<ContactGroup> groups = new ArrayList<>();
      Iterator<List<String>> listIterator = idLists.iterator();

      while(true) {
         List<String> ids;
         Iterator<String> idIterator;
         do {
            if (!listIterator.hasNext()) {
               this.checkGroupConsistency(groups);
               return groups;
            }
         } while((ids = listIterator.next()) == null);

         if (ids != null && ids.size() != 0) {
            ContactGroup group = new ContactGroup();
            group.contacts = new ArrayList<>();
            idIterator = ids.iterator();

            while(idIterator.hasNext()) {
               String id = idIterator.next();
               group.contacts.add(contactById.get(id));
            }

            group.consistent = false;
            groups.add(group);
         }
      }
   }

   /**
    * Same as buildGroupsFromLists, but the caller's flag sets the starting consistency.
    */
   private ArrayList<ContactGroup> buildGroupsWithFlag(Map<String, BackupItem> contactById, ArrayList<ArrayList<String>> idLists, boolean consistent) {
      ArrayList<ContactGroup> groups = new ArrayList<>();
      Iterator<ArrayList<String>> listIterator = idLists.iterator();

      while(true) {
         ArrayList<String> ids;
         Iterator<String> idIterator;
         do {
            if (!listIterator.hasNext()) {
               this.checkGroupConsistency(groups);
               return groups;
            }
         } while((ids = listIterator.next()) == null);

         if (ids != null && ids.size() != 0) {
            ContactGroup group = new ContactGroup();
            group.contacts = new ArrayList<>();
            idIterator = ids.iterator();

            while(idIterator.hasNext()) {
               String id = idIterator.next();
               group.contacts.add(contactById.get(id));
            }

            group.consistent = consistent;
            groups.add(group);
         }
      }
   }

   /**
    * Groups the given ids by lowercased display name, so names that differ only in case share a
    * group; ids missing from contactById are skipped. An empty name uses the fixed key d_name_f,
    * so unnamed contacts land in one group. Groups start consistent before the pairwise check.
    */
   private Map<String, ContactGroup> buildGroupsByName(Map<String, BackupItem> contactById, Set<String> ids) {
      ArrayList<BackupItem> contacts = new ArrayList<>();
      Iterator<String> idIterator = ids.iterator();

      while(idIterator.hasNext()) {
         String id = idIterator.next();
         contacts.add(contactById.get(id));
      }

      Iterator<BackupItem> contactIterator = contacts.iterator();
      HashMap<String, ContactGroup> groupByName = new HashMap<>();

      while(true) {
         BackupItem contact;
         while(true) {
            if (!contactIterator.hasNext()) {
               this.checkGroupConsistency(groupByName.values());
               return groupByName;
            }

            if ((contact = contactIterator.next()) != null) {
               String name;
               if ((name = ContactHelper.getDisplayName(contact)).length() == 0) {
                  name = "d_name_f";
               }

               name = name.toLowerCase();
               ContactGroup group;
               if ((group = groupByName.get(name)) == null) {
                  group = new ContactGroup();
                  group.contacts = new ArrayList<>();
                  group.contacts.add(contact);
                  group.consistent = true;
                  groupByName.put(name, group);
               } else {
                  group.contacts.add(contact);
               }
            }
         }
      }
   }

   /**
    * Compares each pair in a group with compareContactsStrict, clears consistent at the first pair
    * that returns -1, then moves to the next group. It only ever sets false. A consistent group of
    * n contacts needs up to n(n-1)/2 comparisons, for example 6 for 4.
    */
   private void checkGroupConsistency(Collection<ContactGroup> groups) {
      if (this.mergeJudge == null) {
         this.mergeJudge = new account.login2.ContactMerger();
      }

      Iterator<ContactGroup> groupIterator = groups.iterator();

      while(groupIterator.hasNext()) {
         ContactGroup group = groupIterator.next();

         for(int i = 0; i < group.contacts.size(); ++i) {
            BackupItem first = group.contacts.get(i);
            int next = i + 1;

            for(int j = next; j < group.contacts.size(); ++j) {
               BackupItem second = group.contacts.get(j);
               if (this.mergeJudge.compareContactsStrict(first, second) == -1) {
                  group.consistent = false;
                  break;
               }
            }

            if (!group.consistent) {
               break;
            }
         }
      }

   }

   /**
    * Local count minus all ids in the data, plus one per batch, since each batch should leave one
    * contact. A null batch adds one to the batch count but nothing to the total, and null data
    * gives 0.
    */
   private int expectedContactCount(ArrayList<List<ContactMergeState>> mergeData) {
      int localCount = this.getLocalContactCount();
      int index = 0;
      if (mergeData != null) {
         int groupCount;
         FileLog.logInfo(TAG, "autoMergeDataList.size() = " + (groupCount = mergeData.size()));

         int contactTotal;
         for(contactTotal = 0; index < groupCount; ++index) {
            List<ContactMergeState> group;
            if ((group = mergeData.get(index)) != null) {
               contactTotal += group.size();
            }
         }

         return localCount - contactTotal + groupCount;
      } else {
         return 0;
      }
   }

   /**
    * The count comes from the statistics utility, not the DAO; callers compare it before and after
    * writes.
    */
   private int getLocalContactCount() {
      return StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
   }

   /**
    * Interruption is printed and ignored, and the caller carries on.
    */
   private void sleepMillis(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   /**
    * Deletes the ids in one DAO call and then clears the caller's list, which the merge loops rely
    * on. Returns the id count only when delete returns 1, and otherwise 0; the callers shown
    * ignore the result.
    */
   private int deleteByIds(List<String> ids) {
      if (ids != null) {
         int size;
         if ((size = ids.size()) > 0) {
            this.ensureDao();
            int deleted = this.contactDao.delete(ids.toArray(new String[size]));
            ids.clear();
            if (deleted != 1) {
               return 0;
            } else {
               return size;
            }
         }
      }

      return 0;
   }

   /**
    * Updates in one DAO call, logs the success flag and clears the list. Returns the list size
    * whatever the outcome, or 0 for null or empty input.
    */
   private int updateContacts(List<BackupItem> contacts) {
      if (contacts != null && contacts.size() > 0) {
         int size = contacts.size();
         this.ensureDao();
         int[] resultCodes = new int[size];
         boolean success = this.contactDao.update(contacts, resultCodes);
         FileLog.logInfo(TAG, "mDao.update isSucc " + success);
         contacts.clear();
         return size;
      } else {
         return 0;
      }
   }
}
