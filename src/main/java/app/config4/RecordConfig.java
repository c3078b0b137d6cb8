package app.config4;

import app.transfer.BackupItem;

/**
 * Configuration with a depth and a call log filter type.
 */
public class RecordConfig extends BaseConfig
{
	private int depth = 0;
	private BackupItem.FilterType filterType = BackupItem.FilterType.FILTER_CALLlOG_ALL;

    /**
     * Code 2 identifies this subclass. Depth starts at 0 and the filter starts at all call logs.
     */
    public RecordConfig()
    {
        setCode(2);
    }
	
	public int getDepth()
	{
		return depth;
	}
	
	public void setDepth(int depth)
	{
		this.depth = depth;
	}
	
	public BackupItem.FilterType getFilterType()
	{
		return this.filterType;
	}
	
	public void setFilterType(BackupItem.FilterType type)
	{
		this.filterType = type;
	}
}
