/*
 * Finds likely duplicate contacts in the local address book and merges them, either in batches
 * from candidate groups or one group at a time. buildMergeGroups loads every contact and runs
 * matching passes in turn: exact name, DuplicateContactFinder groups, its related-group pass, then
 * shared email. Each pass after the first sees only contacts the earlier passes left, and full
 * records are then reloaded to build ContactGroup lists. autoMergeContacts pulls candidate groups
 * in chunks through nextBatch, folds each group into one record with mergeChain, and applies
 * deletes and updates per chunk. Both merge paths then recount local contacts against an expected
 * total, re-insert merged records the store lacks, and record the outcome as statistics counts.
 * The DAO, the ContactMatcher and the batch cursor are instance fields that these methods create
 * lazily or reset and then share.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import android.text.TextUtils;

import com.tencent.belnonor.apps.mergecontact.vcard.ContactVCardConverter;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.apps.ContactMatcher;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class MergeContactUtil {
	/**
	 * Methods that touch the store call ensureDao before use, except insertContacts, which runs
	 * only after addMissingContacts has done so.
	 */
	private IDao dao = null; 
	/**
	 * Cursor into the candidate list for nextBatch; autoMergeContacts resets it to 0 before its
	 * batch loop, and nextBatch advances it past each group it takes or skips.
	 */
	private int batchIndex = 0;
	/**
	 * Created on first use in autoMergeContacts, mergeInto and checkGroupOrder; mergeChain calls
	 * it without a check and relies on autoMergeContacts having created it.
	 */
	private ContactMatcher comparator = null;


	/**
	 * Account types whose contacts keep their own id when merged with a contact outside these
	 * types; isIgnoredAccount matches them case-insensitively.
	 */
	private final String [] ignoredAccountTypes = new String[]{ "com.xiaomi"};

	/**
	 * Returns the candidate duplicate groups, or null when the store has no contacts, nothing
	 * qualifies, or any Throwable is thrown while building them.
	 */
	public LinkedList<ContactGroup> getMergeContactList() {
		Logger.i("MergeContactUtil", "getMergeContact begin");
		LinkedList<ContactGroup> list =null;
		try{
			list = buildMergeGroups();
			Logger.i("MergeContactUtil", "getMergeContact end");
		}catch(Throwable e)
		{
			Logger.e("MergeContactUtil", "getMergeContact e=" + e.toString());
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Runs the full group search and reports whether at least one group came back; failures are
	 * logged and read as false.
	 */
	public boolean hasMergeContact() {
		Logger.i("MergeContactUtil", "getHasMergeContact begin");
		try{
			LinkedList<ContactGroup> list = buildMergeGroups();
			if(list != null && list.size()>0)
			{
				return true;
			}
		}catch(Throwable e)
		{
			Logger.e("MergeContactUtil", "getHasMergeContact e=" + e.toString());
		}
		return false;
	}

	/**
	 * Merges each candidate group into one surviving contact and returns the merged records, or
	 * null when the input is null or empty or an exception is caught. Deletes and updates are
	 * applied after every batch from nextBatch, and those calls empty their lists, so the lists
	 * hold one batch at a time while the returned list grows across all batches.
	 */
	public List<SyncItem> autoMergeContacts(ArrayList<List<MergeCandidate>> autoMergeDataList) {
		try {
			if (autoMergeDataList != null && autoMergeDataList.size() != 0) {
				
				// 待删除的联系人id
				ArrayList<String> toBeDeleteThreadIds = new ArrayList<String>();
				//新添加的联系人
				ArrayList<SyncItem> addSyncContactList = new ArrayList<SyncItem>();
				
				// Merged records that need writing back; mergeChain adds to it and updateContacts
				// empties it after each batch.
				LinkedList<SyncItem> updateItems = new LinkedList<SyncItem>();

				// mergeChain calls the comparator without a null check, so it must exist before
				// the batch loop.
				if (comparator == null) {
					comparator = new ContactMatcher();
				}
				
				// 合并后应有的联系人个数
				int contactShouldSizeBeforeAutoMerge = expectedCountAfterMerge(autoMergeDataList);
				
				// The expected total was computed before any change, because it starts from the
				// live count.
				Logger.i("MergeContactUtil", "contactShouldSizeBeforeAutoMerge = "
								+ contactShouldSizeBeforeAutoMerge);
				
				//批量处理
				ArrayList<ArrayList<SyncItem>> batchList;
				// Restart the cursor so nextBatch begins at the first group.
				batchIndex = 0;
				// The loop ends when nextBatch returns null, meaning every group has been consumed
				// or the contact read failed.
				while((batchList = nextBatch(autoMergeDataList)) != null){
					for(ArrayList<SyncItem> itemList : batchList){
						// A single-entry group has nothing to merge; null entries from records
						// that failed to load still count toward the size, and mergeChain skips
						// them.
						if (itemList == null || itemList.size() < 2){
							continue;
						}

						mergeChain(itemList, updateItems, toBeDeleteThreadIds, addSyncContactList);
					}
					// Deletes run before updates, and both calls empty their lists, ready for the
					// next batch.
					deleteContacts(toBeDeleteThreadIds);
					updateContacts(updateItems);
				}
				
				sleepMillis(100);
				
				// 合并后联系人的个数
				int contactSizeAfterAutoMerge = getLocalContactCount();
				Logger.d("MergeContactUtil", "contactSizeAfterAutoMerge = "
						+ contactSizeAfterAutoMerge);

				// Example: 500 contacts and groups of 2, 3 and 4 give an expected 494; any other
				// recount falls into the checks below.
				if (contactSizeAfterAutoMerge == contactShouldSizeBeforeAutoMerge) {
					Logger.i("MergeContactUtil",
							"contactSizeAfterAutoMerge == contactShouldSizeBeforeAutoMerge");
					PerfStatsDelegate.recordCount(30657);
				} else {
					Logger.i("MergeContactUtil",
							"contactSizeAfterAutoMerge != contactShouldSizeBeforeAutoMerge");
					// Only a shortfall is repaired; a count above the expected total is logged and
					// left as is.
					if (contactSizeAfterAutoMerge < contactShouldSizeBeforeAutoMerge) {
						Logger.i("MergeContactUtil",
								"contactSizeAfterAutoMerge < contactShouldSizeBeforeAutoMerge");
						
						// Re-inserts merged records whose ids the store no longer returns.
						addMissingContacts(addSyncContactList);
						
						sleepMillis(100);
						
						// Recount after the repair; the statistics below record whether it still
						// differs or falls short.
						int contactCountInDB = getLocalContactCount();
						if (contactCountInDB != contactShouldSizeBeforeAutoMerge) {
							Logger.i("MergeContactUtil",
									"contactCountInDB != contactShouldSizeBeforeAutoMerge");
							// 联系人自动合并后,最终联系人个数与预期不符
							PerfStatsDelegate.recordCount(30658);
							// 从数据库读取联系人后个数小于期望
							if (contactCountInDB < contactShouldSizeBeforeAutoMerge) {
								Logger.i("MergeContactUtil",
										"contactCountInDB < contactShouldSizeBeforeAutoMerge");
								// 联系人自动合并后,联系人个数小于期望
								PerfStatsDelegate.recordCount(30664);
							}
						}
					}
				}
				// Holds the surviving record of every group mergeChain processed, including ones
				// it did not need to rewrite.
				return addSyncContactList;
			}
		} catch (Exception e) {
			Logger.e("MergeContactUtil", e.toString());
		}
		return null;
	}
	

	/**
	 * Looks up each record's key in the store and inserts the records not found. When the lookup
	 * returns as many items as keys asked for, nothing is inserted; when it returns null or none,
	 * the whole input list is inserted; otherwise each key is matched against the returned keys by
	 * a nested scan and only unmatched records are inserted.
	 */
	private void addMissingContacts(List<SyncItem> contacts){
		if(contacts != null && contacts.size() > 0){
			List<SyncItem> missingAddIds = new ArrayList<SyncItem>();
			ensureDao();
			Map<String, SyncItem> syncItemMap = new HashMap<String, SyncItem>();
			final int newSize = contacts.size();
			if(contacts != null && newSize > 0){
				List<String> localIds = new ArrayList<String>();
				for(SyncItem item : contacts){
					if(item != null){
						String id = item.getKey();
						// Records with an empty key are left out of the query and of the partial
						// re-insert.
						if(!TextUtils.isEmpty(id)){
							localIds.add(id);
							syncItemMap.put(id, item);
						}
					}
				}
				String[] entityIds = localIds.toArray(new String[0]);
				if(entityIds != null && entityIds.length > 0){
					SyncItem[] syncItems = dao.queryBatch(entityIds);
					if(syncItems != null && syncItems.length > 0){
						// Equal length is read as all present, without checking individual keys.
						if(syncItems.length != entityIds.length){
							for(int i=0; i<entityIds.length; i++){
								String id = entityIds[i];
								if(!TextUtils.isEmpty(id)){
									boolean isok = false;
									for(int j=0; j<syncItems.length; j++){
										if(syncItems[j] != null){
											String tid = syncItems[j].getKey();
											if(id.equals(tid)){
												isok = true;
												break;
											}
										}
									}
									if(!isok){
										// The map recovers the full record for the missing key.
										missingAddIds.add(syncItemMap.get(id));
									}
								}
							}
							insertContacts(missingAddIds);
						}
					}else{
						// An empty or null lookup means none were found, so every record in the
						// input, including empty-key ones, is inserted.
						insertContacts(contacts);
					}
				}
			}
			
		}
	}
	
	/**
	 * Adds records through the DAO; the id list and int array are output buffers whose contents
	 * are not read here.
	 */
	private void insertContacts(List<SyncItem> contacts){
			if(contacts != null && contacts.size() > 0){
				List<String> entityIdList = new ArrayList<String>();
				int[] id = new int[contacts.size()];
				dao.add(contacts, entityIdList, id);
			}
	}



	/**
	 * Replaces the candidate contacts with the single record result: one candidate id survives and
	 * receives result's data, the others are deleted, and the count check then runs. The survivor
	 * is result's merge target id when set; otherwise it is result's own entity id if any
	 * candidate has a name. Returns 0 on every path, including when an exception is caught.
	 */
	public int mergeInto(List<Contact> candidates, Contact result) {
		// 待删除的联系人的id

		try {
			if (candidates == null || candidates.size() == 0) {
				return 0;
			}

			List<String> mToBeDeleteIds = new ArrayList<String>();

			String mergedContactId = null;
			if (StringUtil.isEmpty(result.getMergeTargetId())) {
				boolean nameFound = false;
				for (Contact candidate : candidates) {
					if (!StringUtil.isEmpty(candidate.getName())) {
						nameFound = true;
						break;
					}
				}

					// With no named candidate, or when result has no entity id, the first
					// candidate's id survives instead.
					mergedContactId = (nameFound) ? result.getEntityId() : null;
				if (StringUtil.isEmpty(mergedContactId)) {
					mergedContactId = candidates.get(0).getEntityId();
				}
			}else{
					mergedContactId = result.getMergeTargetId();
			}

			// Every candidate other than the survivor is queued for deletion; a candidate with a
			// null entity id throws here, before any write.
			for (Contact item : candidates) {
				if (!item.getEntityId().equals(mergedContactId)) {
					mToBeDeleteIds.add(item.getEntityId());
				}
			}

			if (comparator == null) {
				comparator = new ContactMatcher();
			}

			// The record is converted first, then both the model and the record take the survivor
			// id, so the update targets that contact.
			SyncItem toBeUpdateItem = ContactVCardConverter.toSyncItem(result);
			result.setEntityId(mergedContactId);
			toBeUpdateItem.setKey(mergedContactId);

			ArrayList<SyncItem> toBeUpdateItems = new ArrayList<SyncItem>();
			toBeUpdateItems.add(toBeUpdateItem);

			List<SyncItem> addContactList = new ArrayList<SyncItem>();
			addContactList.addAll(toBeUpdateItems);

			// Expected total after merge, taken before the delete: for 200 contacts and 3
			// candidates it is 198.
			int contactShouldSize = getLocalContactCount()
					- candidates.size() + 1;
			deleteContacts(mToBeDeleteIds);
			updateContacts(toBeUpdateItems);
			// 校验联系人个数
			verifyContactCount(addContactList, contactShouldSize);
			return 0;
		} catch (Exception e) {
			Logger.e("MergeContactUtil", e.toString());
		}
		return 0;
	}
	
	/**
	 * Recounts local contacts against the expected total. On a shortfall it re-inserts any given
	 * records the store lacks and recounts once more, and each outcome is recorded as a statistics
	 * count. Nothing happens when the record list is null or empty.
	 */
	private void verifyContactCount(List<SyncItem> addContactList,
			int contactShouldSize) {
		if (addContactList != null && addContactList.size() > 0) {
			int localContactsCount = getLocalContactCount();
			if (localContactsCount == contactShouldSize) {
				Logger.i("MergeContactUtil",
						"localContactsCount == shouldCount");
				// 联系人手动合并后,联系人个数等于期望
				PerfStatsDelegate.recordCount(30665);
			} else {
				Logger.i("MergeContactUtil",
						"localContactsCount != shouldCount");
				if (localContactsCount < contactShouldSize) {
					Logger.i("MergeContactUtil",
							"localContactsCount < shouldCount");
					
					addMissingContacts(addContactList);
					
					sleepMillis(100);
					
					int contactCountInDB = getLocalContactCount();
					if (contactCountInDB != contactShouldSize) {
						Logger.i("MergeContactUtil",
								"contactCountInDB != contactShouldSizeBeforeAutoMerge");
						// 联系人手动合并后,最终联系人个数与期望不符
						PerfStatsDelegate.recordCount(30666);
						// 从数据库读取联系人后个数小于期望
						if (contactCountInDB < contactShouldSize) {
							Logger.i("MergeContactUtil",
									"contactCountInDB < contactShouldSizeBeforeAutoMerge");
							// 联系人手动合并后,联系人个数小于期望
							PerfStatsDelegate.recordCount(30667);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Scans the item's vCard properties from the start through its own cursor and returns true
	 * once an ACCOUNTTYPE property's third segment matches a listed account type, ignoring case.
	 * The cursor is reset first because earlier reads may have moved it; afterwards it sits on the
	 * matching property or at the end. Null items return false.
	 */
	private boolean isIgnoredAccount(SyncItem sci)
	{
		boolean isIgnorable = false;
		if(sci != null)
		{

			sci.reset();
			while ((!isIgnorable)&& !sci.isAtEnd()){
				VcardProperty p = sci.getProperty();
				// Segment 0 is the property name; segment 2 is the part compared with the listed
				// types.
				if (p != null && p.getSegment(0).equals("ACCOUNTTYPE")){
					for(int i=0;i<ignoredAccountTypes.length;i++)
					{
						if (ignoredAccountTypes[i].equalsIgnoreCase(p.getSegment(2)))
						{
							isIgnorable = true;
							break;
						}
					}
					if(isIgnorable)
					{
						break;
					}
				}
				sci.moveNext();
			}
		}
		

		return isIgnorable;
	}

	/**
	 * Folds a group left to right into one record; each step merges the running result with the
	 * next item, and the comparator reports through toBeDelete how the pair was resolved. For
	 * results -2, 1, 2 and 0, one of the two ids is kept on the new running record and the other
	 * is queued for deletion. When exactly one of the pair is in an ignored account type, its id
	 * is the one kept.
	 */
	private void mergeChain(List<SyncItem> pItems, List<SyncItem> pUpdateItems,
			List<String> pDeleteIds, List<SyncItem> pSyncAddContact_List) {

		boolean needUpdate = false;
		SyncItem last = pItems.get(0);
		SyncItem mergedItem;
		SyncItem newItem;
		SyncItem current;


		// Out-parameter filled by comparator.merge and read after each call to choose which id
		// survives.
		AtomicInteger toBeDelete = new AtomicInteger();
		for (int i = 1, size = pItems.size(); i < size; i++) {
			current = pItems.get(i);
			// Null entries come from records that failed to load and are skipped; a null start is
			// replaced by the first non-null item.
			if (current == null) {
				continue;
			}
			if (last == null) {
				last = current;
				continue;
			}

			// Both keys are captured first because the branches below overwrite keys with setKey.
			String lastContactUid = last.getKey();
			String currentContactUid = current.getKey();

			boolean lastIsIgnoredAccount = isIgnoredAccount(last);
			boolean currentIsIgnoredAccount = isIgnoredAccount(current);

			mergedItem = comparator.merge(last, current, toBeDelete);

			// Result -2 keeps current as it stands instead of the merged record and marks nothing
			// for update; current takes last's id only when last is in an ignored account.
			if (toBeDelete.get() == -2) {
				if(lastIsIgnoredAccount ){
					current.setKey(lastContactUid);
					pDeleteIds.add(currentContactUid);
				}else{
					current.setKey(currentContactUid);
					pDeleteIds.add(lastContactUid);
				}
				
				newItem = current;
			} else if (toBeDelete.get() == 1) {
				// Keeps last's id unless only current is in an ignored account, in which case
				// current's id survives.
				if(lastIsIgnoredAccount || !currentIsIgnoredAccount){
					mergedItem.setKey(lastContactUid);
					pDeleteIds.add(currentContactUid);
				}else{
					mergedItem.setKey(currentContactUid);
					pDeleteIds.add(lastContactUid);				
				}
				needUpdate = true;

				newItem = mergedItem;

			} else if (toBeDelete.get() == 2) {
				// Result 2 keeps current's id unless only last is in an ignored account; for
				// example, last ignored and current not keeps last's id and deletes current's.
				if(lastIsIgnoredAccount && !currentIsIgnoredAccount ){
					mergedItem.setKey(lastContactUid);
					pDeleteIds.add(currentContactUid);
				}else{
					mergedItem.setKey(currentContactUid);
					pDeleteIds.add(lastContactUid);
				}
				
				needUpdate = true;

				newItem = mergedItem;

			} else if (toBeDelete.get() == 0) {

				// Same id choice as result 1.
				if(lastIsIgnoredAccount|| !currentIsIgnoredAccount ){
					mergedItem.setKey(lastContactUid);
					pDeleteIds.add(currentContactUid);
				}else{
					mergedItem.setKey(currentContactUid);
					pDeleteIds.add(lastContactUid);
				}
				
				
				needUpdate = true;

				newItem = mergedItem;
			} else {
				// Any other result keeps the merged record but queues no deletion and does not
				// mark it for update.
				newItem = mergedItem;
			}
			last = newItem;
		}
		if (last == null) {
			return;
		}
		// Set only when some step took the merged record; a chain resolved only by -2 or unlisted
		// results is not rewritten.
		if (needUpdate) {
			pUpdateItems.add(last);
		}
		// The surviving record is reported whenever the chain had a non-null item, so
		// addMissingContacts can restore it if the count check finds it gone.
		pSyncAddContact_List.add(last);

	}
	
	/**
	 * Takes whole groups, in order, while the running candidate total stays at or below 100. The
	 * group that would exceed 100 is left for the next call, unless it is the first group of the
	 * batch, which is then taken alone. Returns null once the cursor is past
	 * the end or the query fails, and that ends the batch loop.
	 */
	private ArrayList<ArrayList<SyncItem>> nextBatch(
			ArrayList<List<MergeCandidate>> autoMergeDataList) {
		
		int len = autoMergeDataList.size();
		
		long l0 = System.currentTimeMillis();
		
		if(batchIndex < len){
			ArrayList<ArrayList<String>> tempList = new ArrayList<ArrayList<String>>();
			ArrayList<String> entityIdList = new ArrayList<String>();
			
			int count = 0;
			while(batchIndex < len){
				List<MergeCandidate> candidates = autoMergeDataList.get(batchIndex);
				// Null or empty groups are skipped and add nothing to the batch.
				if(candidates == null || candidates.size() == 0){
					batchIndex++;
					continue;
				}
				count += candidates.size();
				// Example: groups of 60, 50 and 30 give a batch of just the first, since 60 + 50 >
				// 100; the next call takes 50 and 30.
				if(count > 100 && !tempList.isEmpty()){
					break;
				}
				ArrayList<String> tempIdList = new ArrayList<String>();
				for(MergeCandidate candidate : candidates){
					// All ids of the batch go into one query, and tempIdList keeps each group's
					// own ids to split the result back.
					entityIdList.add(candidate.getEntityId());
					tempIdList.add(candidate.getEntityId());
				}
				tempList.add(tempIdList);
				batchIndex++;
			}
			
			Map<String, SyncItem> itemCache = new HashMap<String, SyncItem>();
			ArrayList<ArrayList<SyncItem>> resultList = new ArrayList<ArrayList<SyncItem>>();
			ensureDao();
			
			List<SyncItem> items = ((SYSContactDao)dao).getSyncItems(entityIdList,
											SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
			
			if(items == null){
				return null;
			}

			for(SyncItem item : items){
				itemCache.put(item.getKey(), item);
			}
			
			for(ArrayList<String> ids : tempList){
				ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();
				for(String id : ids){
					// Ids missing from the result map to null entries, which autoMergeContacts and
					// mergeChain skip.
					itemList.add(itemCache.get(id));
				}
				resultList.add(itemList);
			}
			
			Logger.i("RP", "getentity list time = " + (System.currentTimeMillis() - l0));
			return resultList;
		}
		
		return null;
	}
	
	/**
	 * Deletes the listed ids in one call and returns how many were requested, or 0 if the store
	 * reports anything but success. The list is cleared either way, so the caller can reuse it.
	 */
	private int deleteContacts(List<String> toBeDelete) {
		int deleteCount = 0;
		if (toBeDelete != null && toBeDelete.size() != 0) {
			deleteCount = toBeDelete.size();
			ensureDao();
			IDao.ENUM_IDaoReturnValue deleteResult = dao.delete(toBeDelete.toArray(new String[deleteCount]));
			toBeDelete.clear();
			if(deleteResult != IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED){
				deleteCount = 0;
			}
		}
		return deleteCount;
	}

	/**
	 * Writes the records in one call and returns the list size whatever the store reports; the
	 * result is only logged. Clears the list afterward for reuse.
	 */
	private int updateContacts(List<SyncItem> pUpdateItems) {
		int updateCount = 0;
		if (pUpdateItems != null && pUpdateItems.size() != 0) {
			updateCount = pUpdateItems.size();
			ensureDao();
			int[] arr = new int[updateCount];
			Logger.i("MergeContactUtil", "mDao.update isSucc " + dao.update(pUpdateItems, arr));
			pUpdateItems.clear();
		}
		return updateCount;
	}

	/**
	 * Collects the id of each contact whose name exactly matches another contact's name; the first
	 * holder of a name is added once a second appears. Example: A, B and C with one name give {A,
	 * B, C}. Empty names never match, and matching is case-sensitive, unlike the lowercase
	 * grouping in groupByName.
	 */
	private Set<String> findDuplicateIds(Collection<SyncItem> items) {
		Set<String> result = new HashSet<String>();
		if (items == null || items.size() == 0) {
			return result;
		}

		Map<String, String> nameIdMap = new HashMap<String, String>();
		for (SyncItem item : items) {
			String name = ContactUtil.getName(item);
			if (!TextUtils.isEmpty(name)) {
				String other = nameIdMap.get(name);
				if (other == null) {
					nameIdMap.put(name, item.getKey());
				} else {
					result.add(other);
					result.add(item.getKey());
				}
			}
		}
		nameIdMap.clear();
		return result;
	}

		/**
		 * Predicts the local count after auto-merge as current count minus all candidates plus one
		 * survivor per group. Example: 500 contacts with groups of 2, 3 and 4 give 500 - 9 + 3 =
		 * 494. A null group adds one through the group count but no candidates; a null list
		 * returns 0.
		 */
		private int expectedCountAfterMerge(ArrayList<List<MergeCandidate>> autoMergeDataList) {
		// 合并前本地联系人的个数
		int contactSizeBeforeAutoMerge = getLocalContactCount();
		int contactShouldSizeBeforeAutoMerge = 0;
		if (autoMergeDataList != null) {
			int size = autoMergeDataList.size();
			Logger.i("MergeContactUtil", "autoMergeDataList.size() = " + size);
			int subSize = 0;
			for (int i = 0; i < size; i++) {
				List<MergeCandidate> itemDataList = autoMergeDataList.get(i);
				if (itemDataList != null) {
					subSize += itemDataList.size();
				}
			}
			contactShouldSizeBeforeAutoMerge = contactSizeBeforeAutoMerge - subSize + size;
		}
		return contactShouldSizeBeforeAutoMerge;
	}
	
	/**
	 * Local contact count from the statistics util, used for the before and after checks.
	 */
	private int getLocalContactCount(){
		return StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context);
	}
	
	/**
	 * Blocks the calling thread; an interrupt ends the wait early and is swallowed.
	 */
	private void sleepMillis(int n){
		try {
			Thread.sleep(n);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Groups contacts that share an email, each group keyed by the email first found shared. Each
	 * email maps to the first contact holding it. A later contact with that email starts a
	 * two-member group with the holder, or joins the group under this same email if the holder is
	 * already grouped. Once a contact joins, its other emails are not checked. Example: A and B
	 * share e1, then C has e1: e1 -> [A, B, C].
	 */
	private Map<String, List<String>> findSharedKeyGroups(Collection<SyncItem> items) {
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		if (items == null || items.size() == 0) {
			return result;
		}

		Set<String> foundDupEntityIdSet = new HashSet<String>();

		Map<String, String> sk_1_m = new HashMap<String, String>();
		for (SyncItem item : items) {

			for (String k : ContactUtil.getEmails(item)) {

				if (StringUtil.isEmpty(k)){
					continue;
				}
				String another_entityId = sk_1_m.get(k);
				if (another_entityId == null) {
					sk_1_m.put(k, item.getKey());
				} else {
					// A contact repeating its own email is not a duplicate.
					if (another_entityId.equals(item.getKey())) {
						continue;
					}
					String lastEntityId = another_entityId;
					// If the holder is grouped under a different email, no group exists for this
					// key and the scan moves to the contact's next email.
					if (foundDupEntityIdSet.contains(lastEntityId)) {
						List<String> idlist = result.get(k);
						if (idlist != null) {
							idlist.add(item.getKey());
							foundDupEntityIdSet.add(item.getKey());
							break;
						}
					} else {
						List<String> idlist = new ArrayList<String>();
						idlist.add(lastEntityId);
						idlist.add(item.getKey());
						result.put(k, idlist);
						foundDupEntityIdSet.add(lastEntityId);
						foundDupEntityIdSet.add(item.getKey());
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the store has no ids, no contact has a name or phone, or the full read is
	 * empty. Groups come out in pass order: same name, the finder's primary groups, its related
	 * groups, the second related pass, then shared email.
	 */
	private LinkedList<ContactGroup> buildMergeGroups() {

		ensureDao();
		long l0 = System.currentTimeMillis();
		List<String> entityIdList = dao.getAllEntityId(null, false);

		if(entityIdList == null || entityIdList.size() == 0){
			return null;
		}
		
		// The first read loads only name, phone and email for matching; full records are read
		// later just for matched ids.
		List<SyncItem> allSyncContactList = ((SYSContactDao)dao).getSyncItems(entityIdList,
														SyncItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
		
		Logger.i("MergeContactUtil", "read name number email cost time = " + (System.currentTimeMillis() - l0));
		// 清除没名字没有电话的
		ContactUtil.removeContactsWithoutNameOrPhone(allSyncContactList);
		
		if (allSyncContactList == null || allSyncContactList.size() == 0) {
			return null;
		}
		LinkedList<ContactGroup> result = null;

		Map<String, SyncItem> syncItemCache = new HashMap<String, SyncItem>();//用来存放实体id和SyncItem的Map
		for(SyncItem item : allSyncContactList){
			syncItemCache.put(item.getKey(), item);
		}

		Set<String> alreadyHandledEntityIdSet = new HashSet<String>();

		// Same-name contacts leave the cache so later passes cannot group them again.
		Set<String> nameSameIdSet = findDuplicateIds(allSyncContactList);
		for (String nameSameId : nameSameIdSet) {
			syncItemCache.remove(nameSameId);
			alreadyHandledEntityIdSet.add(nameSameId);
		}

		ArrayList<ArrayList<String>> firstProgressGroups = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> firstProgressAndRelatedGroups = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> firstProgressAndRelated2IndexPairList = new ArrayList<ArrayList<String>>();
		DuplicateContactFinder mDuplicateContactFinder = new DuplicateContactFinder();
		
		//一次找出的重复
		mDuplicateContactFinder.findGroups(syncItemCache, firstProgressGroups, 
					firstProgressAndRelatedGroups, firstProgressAndRelated2IndexPairList);

		// Ids claimed by the finder's groups leave the cache before the second pass.
		for(ArrayList<String> list : firstProgressGroups){
			for (String idstr : list) {
				syncItemCache.remove(idstr);
				alreadyHandledEntityIdSet.add(idstr);
			}
		}
		
		for(ArrayList<String> list : firstProgressAndRelatedGroups){
			for (String idstr : list) {
				syncItemCache.remove(idstr);
				alreadyHandledEntityIdSet.add(idstr);
			}			
		}

		//二次查重
		Map<String, List<String>> firstProgressAndRelatedGroups2 = mDuplicateContactFinder.findRelatedGroups(syncItemCache.values(), true);

		for(List<String> list : firstProgressAndRelatedGroups2.values()){
			for (String idstr : list) {
				syncItemCache.remove(idstr);
				alreadyHandledEntityIdSet.add(idstr);
			}
		}

		
		//按邮箱查到的重复
		Map<String, List<String>> duplicates4 = findSharedKeyGroups(syncItemCache.values());

		// Email matches are kept for reloading but not removed from the cache, which is cleared
		// right after.
		for(List<String> list : duplicates4.values()){
			for (String idstr : list) {
				alreadyHandledEntityIdSet.add(idstr);
			}
		}
		
		// The cache is emptied and refilled below with full records for the matched ids only.
		syncItemCache.clear();
		List<String> finalEntityIdList = new ArrayList<String>();
		for(String id : alreadyHandledEntityIdSet){
			finalEntityIdList.add(id);
		}
		
		// Full read, including photo digests, limited to contacts that some pass matched.
		List<SyncItem> allRealContacts = ((SYSContactDao)dao).getSyncItems(finalEntityIdList, 
											SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
		
		if(allRealContacts == null || allRealContacts.size() == 0){
			return null;
		}

		for(SyncItem item : allRealContacts){
			syncItemCache.put(item.getKey(), item);
		}

		// Each pass's id lists become ContactGroups over the same full-record cache; ids missing
		// from the full read give null entries, except in groupByName, which skips them.
		Map<String, ContactGroup> sameNameSortedGroups = groupByName(syncItemCache, nameSameIdSet);
		ArrayList<ContactGroup>sortedFirstProcessGroupsS = toFlaggedGroups(syncItemCache, firstProgressGroups, true);
		ArrayList<ContactGroup>sortedFirstProcessRelatedGroupsS = toFlaggedGroups(syncItemCache, firstProgressAndRelatedGroups, true);
		List<ContactGroup> sortedFirstProcessAndRelatedGroups2 = toGroups(syncItemCache, firstProgressAndRelatedGroups2.values());
		List<ContactGroup>sortedIndexPairsGroupsS = toGroups(syncItemCache, duplicates4.values());

		result = new LinkedList<ContactGroup>();
		result.addAll(sameNameSortedGroups.values());
		result.addAll(sortedFirstProcessGroupsS);
		result.addAll(sortedFirstProcessRelatedGroupsS);
		result.addAll(sortedFirstProcessAndRelatedGroups2);
		result.addAll(sortedIndexPairsGroupsS);
		return result;
	}
	
	/**
	 * Creates the DAO on first use; later calls reuse it.
	 */
	private void ensureDao(){
		if(dao == null){
			dao = DaoFactory.getDaoByType(1, ContextHolder.context);
		}
	}

	/**
	 * Builds a group per non-empty id list with sameName false; checkGroupOrder can only clear the
	 * flag, so these groups stay false.
	 */
	private List<ContactGroup> toGroups(Map<String, SyncItem> cache, Collection<List<String>> groups){
		List<ContactGroup> result = new ArrayList<ContactGroup>();
		for(List<String> list : groups){
			if(list == null || list.size() == 0){
				continue;
			}
			ContactGroup group = new ContactGroup();
			group.contacts = new ArrayList<SyncItem>();
			for(String id : list){
				group.contacts.add(cache.get(id));
			}
			group.sameName = false;
			result.add(group);
		}
		checkGroupOrder(result);
		return result;
	}

	
	/**
	 * Works like toGroups but starts each group's sameName at flag; checkGroupOrder then clears it
	 * for a group where a compared pair returns -1.
	 */
	private ArrayList<ContactGroup> toFlaggedGroups(Map<String, SyncItem> cache, ArrayList<ArrayList<String>> groups, boolean flag){
		ArrayList<ContactGroup> result = new ArrayList<ContactGroup>();
		for(ArrayList<String> list : groups){
			if(list == null || list.size() == 0){
				continue;
			}
			ContactGroup group = new ContactGroup();
			group.contacts = new ArrayList<SyncItem>();
			for(String id : list){
				group.contacts.add(cache.get(id));
			}
			group.sameName = flag;
			result.add(group);
		}
		checkGroupOrder(result);
		return result;
	}
	


	
	/**
	 * Buckets the same-name contacts by lowercased name, so names differing only in case share a
	 * group, and empty names share one placeholder key. Ids absent from the cache are skipped, and
	 * every group starts with sameName true before checkGroupOrder.
	 */
	private Map<String, ContactGroup> groupByName(Map<String, SyncItem> cache, Set<String> ids){
		List<SyncItem> items = new ArrayList<SyncItem>();
		for(String id : ids){
			items.add(cache.get(id));
		}
		
		Map<String, ContactGroup> sameNameSortedGroups = new HashMap<String, ContactGroup>();
		for (SyncItem item : items) {
			if(item == null){
				continue;
			}
			String name = ContactUtil.getName(item);
			if (name == null || name.length() == 0) {
				name = "d_name_f";
			}

			name = name.toLowerCase();
			ContactGroup group = sameNameSortedGroups.get(name);
			if (group == null) {
				group = new ContactGroup();
				group.contacts = new ArrayList<SyncItem>();
				group.contacts.add(item);
				group.sameName = true;
				sameNameSortedGroups.put(name, group);
			} else {
				group.contacts.add(item);
			}
		}
		
		checkGroupOrder(sameNameSortedGroups.values());
		
		return sameNameSortedGroups;
	}
	
	
	/**
	 * For each group, compares pairs in order and clears sameName at the first pair returning -1,
	 * without reordering contacts. The outer loop stops once the flag is false, so a group that
	 * starts false only has its first contact compared with the rest. Cost per group grows with
	 * the square of its size.
	 */
	private void checkGroupOrder(Collection<ContactGroup> groups){
		if(comparator == null){
			comparator = new ContactMatcher();
		}
		
		for(ContactGroup group : groups){
			for(int i = 0, size = group.contacts.size(); i < size; i++){
				SyncItem item1 = group.contacts.get(i);
				for(int j = i+1; j < size; j++){
					SyncItem item2 = group.contacts.get(j);
					int result = comparator.compare(item1, item2);
					// Breaking here leaves only the inner loop; the check below then leaves the
					// outer loop too.
					if(result == -1){
						group.sameName = false;
						break;
					}
				}
				if(!group.sameName){
					break;
				}
			}
		}
	}
}
