/*
 * Holds three maps keyed by Integer: int values at tag 0, text values at tag 1 and integer lists
 * at tag 2. Only tag 0 is required; writeTo omits tags 1 and 2 when their maps are null, and
 * readFrom reads those two as optional. Each map type is described to the stream by a static
 * prototype map built on the first read and shared by all instances.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ConfigMap extends PrileLia
{
    public Map<Integer, Integer> intValues;
    public Map<Integer, String> textValues;
    public Map<Integer, ArrayList<Integer>> listValues;
    static Map<Integer, Integer> _cache_intValues;
    static Map<Integer, String> _cache_textValues;
    static Map<Integer, ArrayList<Integer>> _cache_listValues;

    public ConfigMap()
    {
        intValues = null;
        textValues = null;
        listValues = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(intValues, 0);
        if (textValues != null)
        {
            out.write(textValues, 1);
        }
        if (listValues != null)
        {
            out.write(listValues, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The prototype holds one 0 to 0 entry; its key and value types, not the values, tell the
        // stream to decode Integer keys and Integer values.
        if (_cache_intValues == null)
        {
            _cache_intValues = new HashMap<>();
            Integer key = Integer.valueOf(0);
            Integer value = Integer.valueOf(0);
            _cache_intValues.put(key, value);
        }
        intValues = (Map)in.read((Object)_cache_intValues, 0, true);
        if (_cache_textValues == null)
        {
            _cache_textValues = new HashMap<>();
            Integer textKey = Integer.valueOf(0);
            _cache_textValues.put(textKey, "");
        }
        textValues = (Map)in.read((Object)_cache_textValues, 1, false);
        if (_cache_listValues == null)
        {
            // Here the prototype value is a list holding one Integer, so each decoded value
            // becomes a list of Integers.
            _cache_listValues = new HashMap<>();
            Integer listKey = Integer.valueOf(0);
            ArrayList<Integer> arraylist = new ArrayList<>();
            arraylist.add(Integer.valueOf(0));
            _cache_listValues.put(listKey, arraylist);
        }
        listValues = (Map)in.read((Object)_cache_listValues, 2, false);
    }
}
