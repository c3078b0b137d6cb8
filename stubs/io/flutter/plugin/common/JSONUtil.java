// Stand-in for io.flutter.plugin.common.JSONUtil of the Flutter engine (not served by any
// registry): converts between Java values and org.json values.
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JSONUtil {

    private JSONUtil() {
    }

    /** JSON objects and arrays become maps and lists, JSONObject.NULL becomes null; the rest as is. */
    public static Object unwrap(Object o) {
        if (JSONObject.NULL.equals(o)) {
            return null;
        }
        if (o instanceof JSONObject) {
            JSONObject object = (JSONObject) o;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrap(object.opt(key)));
            }
            return map;
        }
        if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        return o;
    }

    /**
     * null becomes JSONObject.NULL, collections and arrays JSON arrays, maps JSON objects;
     * strings, numbers, booleans and characters stay as they are; other java.* values become their
     * string; anything else gives null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject || JSONObject.NULL.equals(o)) {
            return o;
        }
        if (o instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) o) {
                array.put(wrap(item));
            }
            return array;
        }
        if (o.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(o);
            for (int i = 0; i < length; i++) {
                array.put(wrap(Array.get(o, i)));
            }
            return array;
        }
        if (o instanceof Map) {
            JSONObject object = new JSONObject();
            try {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            } catch (org.json.JSONException e) {
                return null;
            }
            return object;
        }
        if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double
                || o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Short
                || o instanceof String) {
            return o;
        }
        if (o.getClass().getPackage() != null && o.getClass().getPackage().getName().startsWith("java.")) {
            return o.toString();
        }
        return null;
    }
}
