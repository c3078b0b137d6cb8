/*
 * Wraps a list of PushInfo under tag 0, written as is and required on read; the single fresh
 * PushInfo in DEFAULT_LIST is the sample the reader decodes each element against.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class PushInfoListData extends PrileLia
{

	public ArrayList<PushInfo> pushInfos;

	@Override
	public PrileLia newInit()
	{
		return new PushInfoListData();
	}

	public PushInfoListData()
	{
		pushInfos = null;
	}

	static ArrayList<PushInfo> DEFAULT_LIST = new ArrayList<PushInfo>();

	static
	{
		DEFAULT_LIST.add(new PushInfo());
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		jceOutputStream.write(pushInfos, 0);
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		pushInfos = (ArrayList<PushInfo>)jceInputStream.read(DEFAULT_LIST, 0, true);
	}
}
