/*
 * Holds a list of ConfigMap structs at tag 0, an Integer-to-String map at tag 1 and an
 * Integer-to-Integer map at tag 2, all optional. writeTo skips any null field and readFrom reads
 * each with required set to false, so a Group with nothing set writes no tags and still reads
 * without error. Prototypes for the three types are created on the first read and kept in static
 * fields.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Group extends PrileLia
{
    public ArrayList<ConfigMap> configs;
    public Map<Integer, String> texts;
    public Map<Integer, Integer> numbers;
    static ArrayList<ConfigMap> _cache_configs;
    static Map<Integer, String> _cache_texts;
    static Map<Integer, Integer> _cache_numbers;

    public Group()
    {
        configs = null;
        texts = null;
        numbers = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        if (configs != null)
        {
            out.write(configs, 0);
        }
        if (texts != null)
        {
            out.write(texts, 1);
        }
        if (numbers != null)
        {
            out.write(numbers, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The single ConfigMap in this prototype is the element template, so each list element is
        // decoded as a ConfigMap with its own tag rules.
        if (_cache_configs == null)
        {
            _cache_configs = new ArrayList<>();
            ConfigMap configmap = new ConfigMap();
            _cache_configs.add(configmap);
        }
        configs = (ArrayList)in.read((Object)_cache_configs, 0, false);
        if (_cache_texts == null)
        {
            // The prototype entry of 0 to an empty string fixes Integer keys and String values for
            // tag 1.
            _cache_texts = new HashMap<>();
            Integer integer = Integer.valueOf(0);
            _cache_texts.put(integer, "");
        }
        texts = (Map)in.read((Object)_cache_texts, 1, false);
        if (_cache_numbers == null)
        {
            _cache_numbers = new HashMap<>();
            Integer key = Integer.valueOf(0);
            Integer value = Integer.valueOf(0);
            _cache_numbers.put(key, value);
        }
        numbers = (Map)in.read((Object)_cache_numbers, 2, false);
    }
}
