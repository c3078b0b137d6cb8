package app.config4;

/**
 * Mutable bag of per-session protocol settings. Nothing checks ranges, and no field is kept
 * consistent with another.
 */
public class ProtocolConfig
{
	private static final String tag = "b";
	
	private int readTimeout;
	private int writeTimeout;
	private int pending = 0;
	private int sequence = 0;
	private int ackCount = 0;
	private int retries = 0;
	private int maxPacket;
	private int window;
	private int threshold;
	private int limit;
	private int status = 0;
	private int priority = 0;
	private int channel = 0;
    private int state = 0;
    /**
     * The protocol id defaults to 0xca and the version to 1 until a setter overrides them.
     */
    private int protocolId = 0xca;
    private int version = 1;
	private int encoding = 0;
	/**
	 * Starts at -1 rather than 0 and keeps that value until setSessionId runs.
	 */
	private int sessionId = -1;
	
	/**
	 * Both times are raw longs. No unit is fixed and nothing checks that start comes before end.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * The state is the only value the constructor takes. Every other field keeps its declared
	 * default.
	 */
	public ProtocolConfig(int state)
	{
		setState(state);
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return this.state;
	}
	
	public void setProtocolId(int id)
	{
		this.protocolId = id;
	}
	
	public int getProtocolId()
	{
		return this.protocolId;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public int getVersion()
	{
		return this.version;
	}

	public void setEncoding(int encoding)
	{
		this.encoding = encoding;
	}
	
	public int getEncoding()
	{
		return encoding;
	}
	
	public int getSessionId()
	{
		return sessionId;
	}
	
	public void setSessionId(int sessionId)
	{
		this.sessionId = sessionId;
	}
	public int getReadTimeout()
	{
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public int getWriteTimeout()
	{
		return writeTimeout;
	}

	public void setWriteTimeout(int writeTimeout)
	{
		this.writeTimeout = writeTimeout;
	}

	public int getMaxPacket()
	{
		return maxPacket;
	}

	public void setMaxPacket(int maxPacket)
	{
		this.maxPacket = maxPacket;
	}

	/**
	 * pending has no setter, so this always returns 0.
	 */
	public int getPending()
	{
		return pending;
	}

	public void setWindow(int window)
	{
		this.window = window;
	}

	public int getWindow()
	{
		return window;
	}

	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}

	public int getThreshold()
	{
		return threshold;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public int getLimit()
	{
		return limit;
	}
	
	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	/**
	 * status has no setter either, so this always returns 0.
	 */
	public int getStatus()
	{
		return status;
	}
	
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public int getRetries()
	{
		return retries;
	}

	public void setAckCount(int ackCount)
	{
		this.ackCount = ackCount;
	}

	public int getSequence()
	{
		return sequence;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getAckCount()
	{
		return ackCount;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public int getPriority()
	{
		return priority;
	}

	public int getChannel()
	{
		return channel;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

}
