/*
 * Wraps a list of GroupData and moves it through the JCE tagged stream under tag 0, which readFrom
 * requires; the static one-element DEFAULT_LIST gives the reader a GroupData sample for decoding
 * each list element.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GroupDataList extends PrileLia
{

	public ArrayList<GroupData> groups;

	@Override
	public PrileLia newInit()
	{
		return new GroupDataList();
	}

	public GroupDataList()
	{
		groups = null;
	}

	static ArrayList<GroupData> DEFAULT_LIST = new ArrayList<GroupData>();

	static
	{
		DEFAULT_LIST.add(new GroupData());
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		jceOutputStream.write(groups, 0);
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		groups = (ArrayList<GroupData>)jceInputStream.read(DEFAULT_LIST, 0, true);
	}
}
