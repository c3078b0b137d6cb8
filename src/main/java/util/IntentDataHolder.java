package util;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that an Intent cannot carry (lists of items, callbacks) from a starter to the
 * screen it starts, in this process. The newest object under a key replaces the older one.
 */
public class IntentDataHolder {
    public static final String KEY_PHOTO_ITEMS = "key_photo_items";
    public static final String KEY_SELECT_CALLBACK = "key_select_callback";

    private static final Map<String, Object> DATA = new HashMap<>();

    public static synchronized void putData(Intent intent, String key, Object data) {
        DATA.put(key, data);
        if (intent != null) {
            intent.putExtra(key, true);
        }
    }

    public static synchronized Object getData(String key) {
        return DATA.get(key);
    }
}
