/*
 * Carries a list of strings under required tag 0 of the JCE tagged stream; DEFAULT_LIST, holding
 * one empty string, tells the reader the element type to decode.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class StringListData extends PrileLia
{

	public ArrayList<String> values;

	@Override
	public PrileLia newInit()
	{
		return new StringListData();
	}

	public StringListData()
	{
		values = null;
	}

	static ArrayList<String> DEFAULT_LIST = new ArrayList<String>();

	static
	{
		DEFAULT_LIST.add("");
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		jceOutputStream.write(values, 0);
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		values = (ArrayList<String>)jceInputStream.read(DEFAULT_LIST,0, true);
	}
}
