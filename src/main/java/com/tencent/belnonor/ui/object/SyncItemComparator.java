/*
 * Compares two SyncItems with explicit greater and less tests on priority, checking order only
 * when the priorities are equal.
 */
package com.tencent.belnonor.ui.object;

import java.util.Comparator;

/**
 * This comparator sorts SyncItems using priority first, then by order.
 */

public class SyncItemComparator implements Comparator {

	/**
	 * Raw Comparator: both arguments are cast, so any non-SyncItem argument throws
	 * ClassCastException. No subtraction is used, so extreme int values cannot overflow the
	 * result.
	 */
	public int compare(Object obj1, Object obj2) {
		return compareItems((SyncItem) obj1, (SyncItem) obj2);
	}

	public int compareItems(SyncItem item1, SyncItem item2) {
		int result = 0;
		if (item1.priority > item2.priority) {
			result = 1;
		} else if (item1.priority < item2.priority) {
			result = -1;
		}
		if (result == 0) {
			if (item1.order > item2.order) {
				result = 1;
			} else if (item1.order < item2.order) {
				result = -1;
			}
		}
		return result;
	}
}
