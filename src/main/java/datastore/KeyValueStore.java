package datastore;

/**
 * A named key-value store of the app's services (see CacheStore.getPrefsStorage and the
 * KeyValueStore registered in app.bridge.ServiceRegistry).
 */
public interface KeyValueStore {

    /** The string under key; what a missing key gives depends on the store. */
    String getString(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /** Stores value under key; true when it was written. */
    boolean putString(String key, String value);

    /** Removes key; true when the store was written. */
    boolean remove(String key);
}
