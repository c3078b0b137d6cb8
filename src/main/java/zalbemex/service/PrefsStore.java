/*
 * Typed preference store: getters take a key and a fallback value, setters take a key and a value.
 */
package zalbemex.service;

/**
 * preference store.
 */
public interface PrefsStore {
    long getLong(String key, long defVal);
    String getString(String key, String defVal);
    boolean getBoolean(String key, boolean defVal);
    int getInt(String key, int defVal);
    void putLong(String key, long value);
    void putString(String key, String value);
    void putBoolean(String key, boolean value);
}
