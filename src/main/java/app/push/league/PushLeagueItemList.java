/*
 * Wraps a list of PushLeagueItem under tag 0, which is optional both ways: writeTo omits it when
 * null and readFrom does not require it. The single fresh item in DEFAULT_LIST is the element
 * sample for decoding.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class PushLeagueItemList extends PrileLia
{

	public ArrayList<PushLeagueItem> items;

	@Override
	public PrileLia newInit()
	{
		return new PushLeagueItemList();
	}

	public PushLeagueItemList()
	{
		items = null;
	}

	static ArrayList<PushLeagueItem> DEFAULT_LIST = new ArrayList<PushLeagueItem>();

	static
	{
		DEFAULT_LIST.add(new PushLeagueItem());
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		if (items != null)
		{
			jceOutputStream.write(items, 0);
		}
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		items = (ArrayList<PushLeagueItem>)jceInputStream.read(DEFAULT_LIST,0, false);
	}
}
