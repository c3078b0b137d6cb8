/*
 * Typed getters and putters for int, long, boolean and String values. getInt, getLong and
 * getBoolean take a default, while getStoredInt, getStoredLong and getString do not, so hasKey
 * tells a missing key apart. The put methods return a boolean outcome.
 */
package app.pref;

/**
 * Key value store.
 */
public interface PreferenceStore {
    public int getInt(final String key, final int defaultValue);
    public boolean getBoolean(final String key, final boolean defaultValue);
    public long getLong(final String key, final long defaultValue);
    public String getString(final String key);
    public boolean putString(final String key, final String value);
    public boolean putBoolean(final String key, final boolean value);
    public int getStoredInt(final String key);
    public boolean putInt(final String key, final int intValue);
    public boolean putLong(final String key, final long longValue);
    public long getStoredLong(final String key);
    public boolean hasKey(final String key);
}
