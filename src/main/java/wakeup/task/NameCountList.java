package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NameCountList extends PrileLia
{
	static ArrayList<NameCount> cache_items; 
	
	public ArrayList<NameCount> items = null;
	
	public NameCountList()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new NameCountList();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(items, 0);
	}

	static
	{
		cache_items = new ArrayList<NameCount>();
		cache_items.add(new NameCount());
	}

	public void readFrom(JceInputStream _is)
	{
		items = (ArrayList<NameCount>) _is.read(cache_items, 0, true);
	}
	
}
