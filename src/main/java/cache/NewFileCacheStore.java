package cache;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import cache.json.JsonListCache;

/**
 * Persistent lists of file items (upload and download tasks, new and important files), one list
 * per key, kept as JSON through JsonListCache. An item matches a stored one when it equals it or,
 * for classes without equals, when both give the same JSON.
 */
public class NewFileCacheStore {

    private static volatile NewFileCacheStore instance;

    private final Gson gson = new Gson();

    private NewFileCacheStore() {
    }

    public static NewFileCacheStore getInstance() {
        if (instance == null) {
            synchronized (NewFileCacheStore.class) {
                if (instance == null) {
                    instance = new NewFileCacheStore();
                }
            }
        }
        return instance;
    }

    /**
     * @return the items stored under the key, read as the given class; an empty list when none
     */
    public synchronized <T> List<T> loadList(String key, Class<T> clazz) {
        return JsonListCache.loadList(key, clazz);
    }

    /**
     * Appends the item to the list of the key.
     */
    public synchronized <T> void save(String key, T item) {
        if (item == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<T> list = (List<T>) JsonListCache.loadList(key, item.getClass());
        list.add(item);
        JsonListCache.saveList(key, list);
    }

    /**
     * Replaces the stored items that match the item with it; an item with no match is appended.
     */
    public synchronized <T> void update(String key, T item) {
        if (item == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<T> list = (List<T>) JsonListCache.loadList(key, item.getClass());
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (matches(list.get(i), item)) {
                list.set(i, item);
                found = true;
            }
        }
        if (!found) {
            list.add(item);
        }
        JsonListCache.saveList(key, list);
    }

    /**
     * Removes the stored items that match the item from the list of the key.
     */
    public synchronized <T> void remove(String key, T item) {
        if (item == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<T> list = (List<T>) JsonListCache.loadList(key, item.getClass());
        List<T> kept = new ArrayList<T>(list.size());
        for (T stored : list) {
            if (!matches(stored, item)) {
                kept.add(stored);
            }
        }
        if (kept.size() != list.size()) {
            JsonListCache.saveList(key, kept);
        }
    }

    /**
     * Empties the list of the key.
     */
    public synchronized void remove(String key) {
        JsonListCache.saveList(key, new ArrayList<Object>());
    }

    private boolean matches(Object stored, Object item) {
        if (stored == null) {
            return false;
        }
        return stored.equals(item) || gson.toJson(stored).equals(gson.toJson(item));
    }
}
