/*
 * Holds an Integer-to-String map at tag 0, which is required, and an Integer-to-Integer map at tag
 * 1 that is written only when non-null and read as optional.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.HashMap;
import java.util.Map;

public final class TextIntMap extends PrileLia
{
    public Map<Integer, String> texts;
    public Map<Integer, Integer> numbers;
    static Map<Integer, String> _cache_texts;
    static Map<Integer, Integer> _cache_numbers;

    public TextIntMap()
    {
        texts = null;
        numbers = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(texts, 0);
        if (numbers != null)
        {
            out.write(numbers, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // Each prototype map has one entry keyed 0 whose value type, a String here and an Integer
        // below, tells the stream how to decode map values; both are built once and shared.
        if (_cache_texts == null)
        {
            _cache_texts = new HashMap<>();
            Integer integer = Integer.valueOf(0);
            _cache_texts.put(integer, "");
        }
        texts = (Map)in.read((Object)_cache_texts, 0, true);
        if (_cache_numbers == null)
        {
            _cache_numbers = new HashMap<>();
            Integer key = Integer.valueOf(0);
            Integer value = Integer.valueOf(0);
            _cache_numbers.put(key, value);
        }
        numbers = (Map)in.read((Object)_cache_numbers, 1, false);
    }
}
