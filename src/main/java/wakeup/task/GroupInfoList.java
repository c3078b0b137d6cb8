package wakeup.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GroupInfoList extends PrileLia
{

	static ArrayList<GroupInfo> cache_items; 
	
	public ArrayList<GroupInfo> items = null;
	
	public GroupInfoList()
	{
	}
	
	@Override
	public PrileLia newInit()
	{
		return new GroupInfoList();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(items, 0);
	}

	static
	{
		cache_items = new ArrayList<GroupInfo>();
		cache_items.add(new GroupInfo());
	}

	public void readFrom(JceInputStream _is)
	{
		items = (ArrayList<GroupInfo>) _is.read(cache_items, 0, true);
	}
	
}
