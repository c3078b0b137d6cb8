/*
 * Carries one list of Integer-to-String maps under tag 0 of the JCE tagged stream, and readFrom
 * requires the tag. The static DEFAULT_LIST is built once with a single map from 0 to an empty
 * string, which shows the reader the key and value types to decode.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MapListData extends PrileLia
{

	public ArrayList<Map<Integer, String>> maps;

	@Override
	public PrileLia newInit()
	{
		return new MapListData();
	}

	public MapListData()
	{
		maps = null;
	}

	static ArrayList<Map<Integer, String>> DEFAULT_LIST = new ArrayList<Map<Integer, String>>();

	static
	{
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "");
		DEFAULT_LIST.add(map);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream)
	{
		jceOutputStream.write(maps, 0);
	}

	@Override
	public void readFrom(JceInputStream jceInputStream)
	{
		maps = (ArrayList<Map<Integer, String>>)jceInputStream.read(DEFAULT_LIST,0, true);
	}
}
