package app.config4;

import app.transfer.BackupItem;

/**
 * Plain holder whose defaults are a zero count and the all-call-log filter.
 */
public final class LogFilterConfig
{
	public int maxCount = 0;
	public BackupItem.FilterType filterType = BackupItem.FilterType.FILTER_CALLlOG_ALL;
	
}
