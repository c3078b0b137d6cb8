package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class WakeUpTaskList extends PrileLia
{

	static ArrayList<WakeUpTask> cache_items; 
	
	public ArrayList<WakeUpTask> items = null;
	
	public WakeUpTaskList()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new WakeUpTaskList();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(items, 0);
	}

	static
	{
		cache_items = new ArrayList<WakeUpTask>();
		cache_items.add(new WakeUpTask());
	}

	public void readFrom(JceInputStream _is)
	{
		items = (ArrayList<WakeUpTask>) _is.read(cache_items, 0, true);
	}
	
}
