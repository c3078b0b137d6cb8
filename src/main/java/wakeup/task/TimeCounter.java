package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TimeCounter extends PrileLia
{

	public long timestamp = 0;
	public int sequence = 0;
	
	public TimeCounter()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new TimeCounter();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(timestamp, 0);
		_os.write(sequence, 1);
	}

	public void readFrom(JceInputStream _is)
	{
		this.timestamp = _is.read(this.timestamp, 0, true);
		this.sequence = _is.read(this.sequence, 1, true);
	}

}
