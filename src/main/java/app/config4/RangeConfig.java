package app.config4;

/**
 * Configuration with a running flag, a count and a range of two long bounds.
 */
public class RangeConfig extends BaseConfig
{
	private boolean running;
	private long rangeStart;
	private long rangeEnd;
	private int maxCount;
	
	/**
	 * Code 1 identifies this subclass.
	 */
	public RangeConfig()
	{
		setCode(1);
	}
	
	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	public void setMaxCount(int maxCount)
	{
		this.maxCount = maxCount;
	}

	public long getRangeStart()
	{
		return rangeStart;
	}

	/**
	 * Both bounds are set together, and nothing checks that start is not after end.
	 */
	public void setRange(long rangeStart, long rangeEnd)
	{
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	public long getRangeEnd()
	{
		return rangeEnd;
	}
}
