/*
 * Wraps the PushReportItem list that PushLeagueReporter sends under command 3402. Tag 0 is
 * optional both ways: it is skipped when items is null and is not required on read. The fresh item
 * in DEFAULT_LIST is the element sample.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class PushReportListData extends PrileLia
{

	public ArrayList<PushReportItem> items;

	@Override
	public PrileLia newInit()
	{
		return new PushReportListData();
	}

	public PushReportListData()
	{
		items = null;
	}

	static ArrayList<PushReportItem> DEFAULT_LIST = new ArrayList<PushReportItem>();

	static
	{
		DEFAULT_LIST.add(new PushReportItem());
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
        items = (ArrayList<PushReportItem>)jceInputStream.read(DEFAULT_LIST,0,false);
	}
}
