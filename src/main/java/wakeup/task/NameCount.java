package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NameCount extends PrileLia
{

	public String name = "";
	public int count = 0;
	
	public NameCount()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new NameCount();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(name, 0);
		_os.write(count, 1);
	}

	public void readFrom(JceInputStream _is)
	{
		this.name = _is.readString(0, true);
		this.count = _is.read(this.count, 1, true);
	}

}
