/*
 * Query settings for call-log reads: offset starts at 0, filter at FILTER_CALLlOG_ALL, and limit
 * at Java's default 0.
 */
package app.data2;

import app.transfer.BackupItem;

public class CallLogQuery {
	public BackupItem.FilterType filter;
	public int offset;
	public int limit;
	public CallLogQuery() {
		offset = 0;
		filter = BackupItem.FilterType.FILTER_CALLlOG_ALL;
	}
}
