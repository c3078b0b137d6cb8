/*
 * Counts contacts awaiting merge. getMergeContactCount2 adds up the contacts and details of every
 * non-null merge group, subtracts those in ignored groups and stores the result in preferences
 * under ME_CO_CO. MergeCountLoader also calls countIgnoredContacts.
 */
package app.contact.merge;

import android.util.SparseArray;

import app.contacts.IgnoreListStore;
import app.contacts.MergeServiceLocator;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Obtaining the contact merge number.
 */
public final class MergeCountUtil {
    
	private static final String logTag = "d";

	public static int getMergeContactCount2() {
		ArrayList<MergeGroup> groups = MergeServiceLocator.getMergeService().getMergeResults();
		if (groups == null) {
			return 0;
		}

		int contactsCount = 0;
		for (MergeGroup group : groups) {
			if (group != null) {
				if (group.contacts != null) {
					contactsCount += group.contacts.size();
				}
				
				if (group.details != null) {
					contactsCount += group.details.size();
				}
			}
		}

		// Example: groups of 3+2 and 1+1 give 7, and if the second group is ignored the count is
		// 5. The clamp keeps the stored value at 0 or above.
		contactsCount -= countIgnoredContacts(groups);
		if (contactsCount < 0) {
			contactsCount = 0;
		}
		
		saveMergeContactCount(contactsCount);
		
		FileLog.logInfo(logTag, "getMergeContactCount() count = " + contactsCount);
		
		return contactsCount;
	}
	
	public static void saveMergeContactCount(int count) {
		SharedPrefsSettings.getInstance().putInt("ME_CO_CO", count);
	}
	
	static int countIgnoredContacts(List<MergeGroup> groups) {
		int contactsCount = 0;

		if (groups == null || groups.size() <= 0) {
			return 0;
		}

		HashMap<String, Integer> ignoreList = new HashMap<String, Integer>();
		SparseArray<List<String>> ignoreUnmergeList = new SparseArray<List<String>>();
		IgnoreListStore.loadIgnoreList(ignoreList, ignoreUnmergeList);
		for (int i = groups.size() - 1; i >= 0; i--) {
			MergeGroup group = groups.get(i);

			// Only groups with at least one detail can count as ignored; such a group adds both
			// its contacts and its details, the same sum the callers use.
			if (group.details != null && group.details.size() > 0
					&& IgnoreListStore.isIgnoredGroup(ignoreList, ignoreUnmergeList, group)) {
				if (group.contacts != null) {
					contactsCount += group.contacts.size();
				}
				
				if (group.details != null) {
					contactsCount += group.details.size();
				}
			}
		}

		return contactsCount;
	}
}
