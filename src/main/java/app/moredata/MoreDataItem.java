/*
 * Display item with an active time window, texts, icons, jump target and flags; its natural
 * ordering compares only position.
 */
package app.moredata;

import androidx.annotation.NonNull;

public class MoreDataItem implements Comparable {
	public long startTime;
	public long endTime;
	public String iconUrl;
	public String title;
	public String desc;
	public String rightIconUrl;
	public String jumpTo;
	public String jumpParam = null;
	public int direction = 0;
	public int position = 0;
	public int type = 0;
	public boolean redDot = false;

	@Override
	public int compareTo(@NonNull Object another) {
		MoreDataItem item = (MoreDataItem) another;
		return compareByPosition(item);
	}


	// 按position升序排列
	public int compareByPosition(@NonNull MoreDataItem item) {
		// Example: positions 1 and 3 give -2, so the item at position 1 sorts first.
		return this.position - item.position;
	}
}
