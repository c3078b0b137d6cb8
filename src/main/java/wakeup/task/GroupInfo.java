package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class GroupInfo extends PrileLia
{

	public String key = "";
	public String value = "";
	public String extra = null;
	public long time = 0;
	public int flag = 0;
	
	public GroupInfo()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new GroupInfo();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(key, 0);
		_os.write(value, 1);
		if(extra != null)
			_os.write(extra, 2);
		if (time != 0)
			_os.write(time, 3);
		if (flag != 0)
			_os.write(flag, 4);
	}

	public void readFrom(JceInputStream _is)
	{
		this.key = _is.readString(0, true);
		this.value = _is.readString(1, true);
		this.extra = _is.readString(2, false);
		this.time = _is.read(this.time, 3, false);
		this.flag = _is.read(this.flag, 4, false);
	}

}
