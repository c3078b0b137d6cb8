/*
 * Stores lists in the default MMKV instance as one JSON array string per key and reads them back
 * element by element. Both methods are synchronized on the class, so a save and a load never
 * interleave.
 */
package cache.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonListCache json数组缓存
 *
 */
public class JsonListCache {
    public synchronized static <T> void saveList(String key, List<T> list) {
        String jsonStr = "";
        // Null and empty lists are both saved as an empty string, which loadList turns back into a
        // new empty list.
        if (list != null && list.size() > 0) {
            jsonStr = new Gson().toJson(list);
        }
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode(key, jsonStr);
    }

    public synchronized static <T> List<T> loadList(String key, Class<T> clazz) {
        MMKV mmkv = MMKV.defaultMMKV();
        String jsonStr = mmkv.decodeString(key, "");
        List<T> list = new ArrayList<T>();
        if (StringUtil.isBlank(jsonStr)) {
            return new ArrayList<T>();
        }
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(jsonStr).getAsJsonArray();
            // Each element is deserialized with clazz because List<T> loses T at runtime; if
            // parsing fails partway, the exception is logged and the elements read so far are
            // returned.
            for (JsonElement element : array) {
                T instance = gson.fromJson(element, clazz);
                list.add(instance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
