package com.tencent.qqpim.sdk.apps;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.belnonor.sdk.model.contact.ContactMerger;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * class used to match and merge contacts
 * 
 */
public class ContactMatcher {

	/**
	 * match contacts for first mode
	 */
	public SyncItem matchContact(final AtomicInteger mergeStatus, final SyncItem contact,
		final Map<String, List<SyncItem>> contactNameMap) {
		return matchContactWithMode(mergeStatus, contact, contactNameMap, false);
	}

	/**
	 * match contacts for second mode
	 */
	public SyncItem matchContactWithMode(final AtomicInteger mergeStatus, final SyncItem item,
		final Map<String, List<SyncItem>> nameMap, final boolean forExchange) {

		// 先进性传入联系人数据的校验工作
		if (item == null) {
			// Null input sets status -2 and returns null, so callers must check the status before
			// using the result.
			mergeStatus.set(-2);
			return item;
		}

		// initialize displayName
		String displayName = ContactUtil.getDisplayName(item);
		if (StringUtil.isBlank(displayName)) {
			// All blank names share one fixed key, so unnamed contacts are compared with each
			// other instead of being skipped.
			displayName = "no_name_18+(_*&)-=QqPiM~@!3";
		}

		// get items with displayName in nameMap
		List<SyncItem> items = nameMap.get(displayName);

		// 先考虑没有相同名称的联系人的情况
		if (items == null) {// it's the first item of this displayName
			// then add this one to the bucket
			addToNameBucket(displayName, item, nameMap);
			// Status -1 means the item opened a new bucket and nothing was merged.
			mergeStatus.set(-1);
			return item;
		}

		// 再考虑有相同名称联系人的情况，需去比较这些联系人
		// 若比较后没有找到合适的已有联系人，直接添加进去，并且诶找到即mergeStatus = -1
		// 若找到了合适的已有联系人，则进行合并，且mergeStatus = 0
		int index = findBestMatchIndex(items, item, forExchange);
		// Status values: -1 means added unmerged, -2 means comparison aborted, 0 means merged.
		if (index == -1) {// unmatched
			// then add this one to the bucket
			items.add(item);
			// The item joins the bucket, so later items with this name are compared against it
			// too.
			mergeStatus.set(-1);
			return item;
		} else if (index == -2) {
			mergeStatus.set(-2);
			return item;
		} else if (index >= 0) {// matched
			AtomicInteger result = new AtomicInteger();
			// The merge sub-result is discarded. The bucket keeps its earlier entry, and only the
			// caller receives the merged contact.
			SyncItem merged = mergeContactsWithMode(items.get(index), item, result, forExchange);
			mergeStatus.set(0);
			return merged;
		}

		return item;
	}

	/**
	 * Returns the last matching index, because each later match overwrites ret. A -2 from any
	 * comparison stops the scan and wins even over an earlier match. For example, results [0, 5,
	 * 1] give 2, and [1, -2, 0] give -2.
	 */
	private int findBestMatchIndex(final List<SyncItem> items, final SyncItem item, final boolean forExchange) {
		int ret = -1;
		// for each contact compare them and find the best match
		for (int i = 0; i < items.size(); i++) {
			int r = compareContacts(items.get(i), item, forExchange);
			if (r == -2) {
				ret = -2;
				break;
			}

			if (r == 0
					|| r == 1
					|| r == 2) {// matched
				ret = i;
			}
		}
		return ret;
	}

	/**
	 * A -2 from one criterion falls through to the next. Only 0, 1 or 2 count as a match in
	 * findBestMatchIndex, and a final -2 stops the scan there.
	 */
	public int compareContacts(final SyncItem item1, final SyncItem item2, boolean forExchange) {
		final ContactMerger m1 = new ContactMerger((ContactData) item1);
		final ContactMerger m2 = new ContactMerger((ContactData) item2);

		int rs;

		/* 先判断某一个联系人为空的特殊情况 */
		if (m2.isEmpty() || m1.isEmpty()) {

			// When either side is empty, only the remaining fields decide.
			rs = m1.matchOtherFields(m2);

		} else {

			// Exchange mode adds categories as a last criterion, after phone/email and names.
			if (forExchange) {
				rs = m1.matchPhoneAndEmail(m2);
				if (rs == -2) {
					rs = m1.matchNameFields(m2);
				}
				if (rs == -2) {
					rs = m1.matchCategories(m2);
				}
			} else {
				rs = m1.matchPhoneAndEmail(m2);
				if (rs == -2) {
					rs = m1.matchNameFields(m2);
				}
			}

		}

		return rs;
	}

	public int compareContactsStrict(final SyncItem item1, final SyncItem item2) {
		final ContactMerger m1 = new ContactMerger((ContactData) item1);
		final ContactMerger m2 = new ContactMerger((ContactData) item2);

		int rs;

		if (m2.isEmpty() || m1.isEmpty()) {
			rs = m1.matchOtherFields(m2);
		} else {

			// When both contacts are non-empty, only organization fields are compared.
			rs = m1.matchOrganizationFields(m2);

		}

		return rs;
	}

	public int compareContactsExtended(final SyncItem item1, final SyncItem item2, boolean forExchange) {
		final ContactMerger m1 = new ContactMerger((ContactData) item1);
		final ContactMerger m2 = new ContactMerger((ContactData) item2);

		int rs;

		/* 先判断某一个联系人为空的特殊情况 */
		if (m2.isEmpty() || m1.isEmpty()) {
			rs = m1.matchOtherFields(m2);
		} else {

			// Criteria are tried in order, and each later one runs only while the result is still
			// -2.
			rs = m1.matchPhoneAndEmailStrict(m2);

			if (-2 == rs) {
				rs = m1.matchOrganizationFields(m2);
			}

			if (-2 == rs) {
				rs = m1.matchAddressFields(m2);
			}

			if (forExchange && -2 == rs) {
				rs = m1.matchCategories(m2);
			}
		}

		return rs;

	}

	/**
	 * add contact item to collection whose key is displayName, if the item's displayName is already in map, add it to the collection directly
	 * otherwise create a new collection for it
	 * 
	 * @param name
	 * @param item
	 * @param nameMap
	 */
	private static void addToNameBucket(final String name, final SyncItem item, final Map<String, List<SyncItem>> nameMap) {
		List<SyncItem> items = nameMap.get(name);
		// A list is created only on first use of a name. Otherwise the existing list is changed in
		// place.
		if (items == null) {
			items = new ArrayList<SyncItem>();
			items.add(item);
			nameMap.put(name, items);
		} else {
			items.add(item);
		}
	}

	// -------------------------合并操作--------------------------------//
	/**
	 * merge two contacts for first mode
	 */
	public SyncItem mergeContacts(final SyncItem c1, final SyncItem c2, AtomicInteger result) {
		return mergeContactsWithMode(c1, c2, result, false);
	}

	/**
	 * merge two contacts for second mode
	 * 
	 * @param c1 contact 1
	 * @param c2 contact 2
	 * @return contact c1 unchanged or the merged contact
	 */
	public SyncItem mergeContactsWithMode(final SyncItem c1, final SyncItem c2, AtomicInteger result, final boolean forExchange) {

		final ContactData cd1 = (ContactData) c1;
		final ContactData cd2 = (ContactData) c2;

		// Different display names always merge with result 1, without the extended comparison.
		if (!ContactUtil.getDisplayName(c1).equals(ContactUtil.getDisplayName(c2))) {
			result.set(1);
		} else {
			// A -2 here means nothing decisive matched, so photos decide. Result 2 means only c2
			// has a photo, result 1 means only c1 has one.
			if (-2 == compareContactsExtended(c1, c2, forExchange)) {

				if (!cd1.getHasPhoto() && !cd2.getHasPhoto()) {// 都没有照片，直接返回c1
					// Returning c1 here leaves result untouched, so callers see whatever value it
					// already held.
					return c1;
				} else if (!cd1.getHasPhoto() && cd2.getHasPhoto()) {// cd2有照片，进行合并
					result.set(2);
				} else if (cd1.getHasPhoto() && !cd2.getHasPhoto()) {// cd1有照片，cd2没有照片
					result.set(1);
				} else {// 都有照片，直接返回c1
					return c1;
				}

			} else {// 已匹配
				result.set(1);
			}
		}

		final ContactMerger merger1 = new ContactMerger(cd1);
		final ContactMerger merger2 = new ContactMerger(cd2);
		// c2's fields are merged into c1's merger, and the document comes from merger1.
		merger1.mergeFrom(merger2);
		return merger1.getDocument();

	}
}
