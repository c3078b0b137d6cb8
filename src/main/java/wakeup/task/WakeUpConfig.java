package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class WakeUpConfig extends PrileLia
{
	public int version = 1;
	public int maxHour = 30;
	public long startMillis = 0l;
	public long endMillis = 0l;
	public int dailyLimit = 10;
	public String note = "";
	public int retryCount = 3;
	public long lastMillis = 0l;

	public WakeUpConfig()
	{
	}

	@Override
	public PrileLia newInit()
	{
		return new WakeUpConfig();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(version, 0);
		_os.write(maxHour, 1);
		_os.write(startMillis, 2);
		_os.write(endMillis, 3);
		_os.write(dailyLimit, 4);
		_os.write(note, 5);
		_os.write(retryCount, 6);
		_os.write(lastMillis, 7);
	}

	public void readFrom(JceInputStream _is)
	{
		this.version = _is.read(this.version, 0, true);
		this.maxHour = _is.read(this.maxHour, 1, true);
		this.startMillis = _is.read(this.startMillis, 2, true);
		this.endMillis = _is.read(this.endMillis, 3, true);
		this.dailyLimit = _is.read(this.dailyLimit, 4, false);
		this.note = _is.readString(5, false);
		this.retryCount = _is.read(this.retryCount, 6, false);
		this.lastMillis = _is.read(this.lastMillis, 7, false);
	}

}
