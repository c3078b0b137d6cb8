package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.jce4.RootStruct;

/**
 * Extra values of a pushed item: a name, lists of values by key and nested lists by key.
 * Field tags are assigned in declaration order.
 */
public final class ProfileExtra extends PrileLia {
    public String name = "";
    public Map<String, ArrayList<RootStruct>> listMap = null;
    public Map<String, Map<String, ArrayList<RootStruct>>> nestedListMap = null;

    public ProfileExtra() {
    }

    @Override
    public PrileLia newInit() {
        return new ProfileExtra();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (listMap != null) {
            _os.write(listMap, 1);
        }
        if (nestedListMap != null) {
            _os.write(nestedListMap, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        listMap = (Map<String, ArrayList<RootStruct>>) _is.read(cache_listMap, 1, false);
        nestedListMap = (Map<String, Map<String, ArrayList<RootStruct>>>) _is.read(cache_nestedListMap, 2, false);
    }

    static Map<String, ArrayList<RootStruct>> cache_listMap;
    static Map<String, Map<String, ArrayList<RootStruct>>> cache_nestedListMap;

    static {
        cache_listMap = new HashMap<String, ArrayList<RootStruct>>();
        ArrayList<RootStruct> cache_listMap_v = new ArrayList<RootStruct>();
        cache_listMap_v.add(new RootStruct());
        cache_listMap.put("", cache_listMap_v);
        cache_nestedListMap = new HashMap<String, Map<String, ArrayList<RootStruct>>>();
        Map<String, ArrayList<RootStruct>> cache_nested_m = new HashMap<String, ArrayList<RootStruct>>();
        ArrayList<RootStruct> cache_nested_v = new ArrayList<RootStruct>();
        cache_nested_v.add(new RootStruct());
        cache_nested_m.put("", cache_nested_v);
        cache_nestedListMap.put("", cache_nested_m);
    }
}
