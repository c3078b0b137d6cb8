package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class StringList extends PrileLia
{
	static ArrayList<String> cache_items; 
	
	public ArrayList<String> items = null;
	
	public StringList()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new StringList();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(items, 0);
	}

	static
	{
		cache_items = new ArrayList<String>();
		cache_items.add(String.valueOf(""));
	}

	public void readFrom(JceInputStream _is)
	{
		items = (ArrayList<String>) _is.read(cache_items, 0, true);
	}
	
}
