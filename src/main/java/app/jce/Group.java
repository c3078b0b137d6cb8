package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All three fields are optional: each is skipped when null and read with false.
 */
public final class Group extends f_2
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
    public void writeTo(e_2 out)
    {
        if (configs != null)
        {
            out.a(configs, 0);
        }
        if (texts != null)
        {
            out.a(texts, 1);
        }
        if (numbers != null)
        {
            out.a(numbers, 2);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        if (_cache_configs == null)
        {
            // The sample element is a fresh ConfigMap, whose own maps stay null.
            _cache_configs = new ArrayList<>();
            ConfigMap configmap = new ConfigMap();
            _cache_configs.add(configmap);
        }
        configs = (ArrayList)in.a((Object)_cache_configs, 0, false);
        if (_cache_texts == null)
        {
            // The map prototypes hold one sample entry keyed by 0. They are built once and shared.
            _cache_texts = new HashMap<>();
            Integer integer = Integer.valueOf(0);
            _cache_texts.put(integer, "");
        }
        texts = (Map)in.a((Object)_cache_texts, 1, false);
        if (_cache_numbers == null)
        {
            _cache_numbers = new HashMap<>();
            Integer key = Integer.valueOf(0);
            Integer value = Integer.valueOf(0);
            _cache_numbers.put(key, value);
        }
        numbers = (Map)in.a((Object)_cache_numbers, 2, false);
    }
}
