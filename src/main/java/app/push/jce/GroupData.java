/*
 * Holds a list of Integer-to-String maps and an optional byte array, and moves them through the
 * JCE tagged stream. The list goes under tag 0, which readFrom requires. The bytes go under
 * optional tag 1, written only when non-null.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GroupData extends PrileLia
{

	public ArrayList<Map<Integer, String>> maps;

	public byte[] bytes;

	@Override
	public PrileLia newInit()
	{
		return new GroupData();
	}

	public GroupData()
	{
		maps = null;

		bytes = null;
	}

	/**
	 * One-entry sample list handed to the reader so it can tell the element type of tag 0.
	 */
	static ArrayList<Map<Integer, String>> DEFAULT_LIST = new ArrayList<Map<Integer, String>>();

	static
	{
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "");
		DEFAULT_LIST.add(map);
	}

	static byte[] DEFAULT_BYTES;

	static
	{
		DEFAULT_BYTES = new byte[1];
		DEFAULT_BYTES[0] = 0;
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		jceOutputStream.write(maps, 0);

		if (null != bytes)
		{
			jceOutputStream.write(bytes, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		maps = (ArrayList<Map<Integer, String>>)jceInputStream.read(DEFAULT_LIST,0, true);

		bytes = jceInputStream.read(DEFAULT_BYTES, 1, false);
	}
}
