/*
 * Counts pending merge items. getMergeContactCount2 totals matched names and contacts over every
 * repeat group from the merge service, then subtracts those in groups the ignore list covers.
 * saveMergeCount and loadMergeCount cache a count in preferences under one shared key.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.apps.mergecontact.image.IgnoreListManager;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MergeCountCalculator {

	private static final String logTag = MergeCountCalculator.class.getSimpleName();
	


	public static int getMergeContactCount2() {

		ArrayList<RepeatContactGroup> repeatContactList = MergeServiceLocator.getService().getRepeatContacts();
		int count = 0;
		if (repeatContactList != null) {
			int itemCount = 0;
			for (RepeatContactGroup repeatGroup : repeatContactList) {
				if (repeatGroup != null) {
					List<MergeCandidate> repeatNamesInGroup = repeatGroup.matchedNames;
					if (repeatNamesInGroup != null) {
						itemCount += repeatNamesInGroup.size();
					}
					List<Contact> repeatContactsInGroup = repeatGroup.matchedContacts;
					if (repeatContactsInGroup != null) {
						itemCount += repeatContactsInGroup.size();
					}
				}
			}
			int ignoreItemSize = countIgnoredContacts(repeatContactList);
			// Example: two groups with 2 and 3 matched contacts and no names give 5; if the
			// 3-contact group is ignored, the count is 2. The result is clamped at 0.
			count = itemCount - ignoreItemSize;
			if (count < 0) {
				count = 0;
			}
			Logger.i(logTag, "getMergeContactCount() count = " + count);
		}
		return count;
	}

	/**
	 * 保存合并项数量
	 *
	 * @param count 合并项数量
	 */
	public static void saveMergeCount(int count) {
		PreferenceStore.getInstance().putInt("ME_CO_CO", count);
	}

	/**
	 * 从缓存里获取重复联系人
	 *
	 * @return 重复联系人个数
	 */
	public static int loadMergeCount() {
		// Returns 0 when no count has been saved.
		return PreferenceStore.getInstance().getInt("ME_CO_CO", 0);
	}

	/**
	 * 计算被忽略的联系人个数
	 *
	 * @param mergeItems 重复联系人
	 * @return 被忽略的联系人个数
	 */
	public static int countIgnoredContacts(List<RepeatContactGroup> mergeItems) {
		int ret = 0;
		if (mergeItems != null && mergeItems.size() > 0) {
			HashMap<String, Integer> namesHash = new HashMap<String, Integer>();
			HashMap<Integer, List<String>> numbersHash = new HashMap<Integer, List<String>>();
			// Fills both maps from the stored ignore list once, then reuses them for every group
			// check.
			IgnoreListManager.loadIgnoreList(namesHash, numbersHash);
			for (int i = mergeItems.size() - 1; i >= 0; i--) {
				RepeatContactGroup item = mergeItems.get(i);
				// Only groups with matched contacts are checked; a matching group adds all its
				// names and contacts, the same units getMergeContactCount2 sums.
				if (item.matchedContacts != null && item.matchedContacts.size() > 0 && IgnoreListManager.isIgnored(namesHash,
						numbersHash, item)) {
					if (item.matchedNames != null) {
						ret += item.matchedNames.size();
					}
					if (item.matchedContacts != null) {
						ret += item.matchedContacts.size();
					}
				}
			}
		}
		return ret;
	}
}
