// Stand-in for com.tencent.qapmsdk.athena.trackrecord.element.tag.DataBindable of the QAPM
// performance SDK (not served by any registry): tags attached to app objects (views) for element
// tracking, held without keeping the objects alive.
package com.tencent.qapmsdk.athena.trackrecord.element.tag;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DataBindable {

    private static final Map<Object, Map<String, Object>> TAGS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Tags the object with key (as the element's id). */
    public static void put(Object object, String key) {
        put(object, "element_id", key);
    }

    /** Sets the object's tag key to value. */
    public static void put(Object object, String key, Object value) {
        if (object == null || key == null || value == null) {
            return;
        }
        synchronized (TAGS) {
            Map<String, Object> tags = TAGS.get(object);
            if (tags == null) {
                tags = new ConcurrentHashMap<>();
                TAGS.put(object, tags);
            }
            tags.put(key, value);
        }
    }
}
