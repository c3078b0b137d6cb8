/*
 * Implements KeyValueStore by forwarding each call to the SharedPrefsSettings singleton.
 */
package app.bridge;

import datastore.KeyValueStore;
import prefs.SharedPrefsSettings;

public class ConfigStorage implements KeyValueStore {

    private static String logTag = "n";

    @Override
    public String getString(String key) {
        // A missing key gives null here, while PrefsStorage gives "".
        return SharedPrefsSettings.getInstance().getString(key, null);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return SharedPrefsSettings.getInstance().getBoolean(key, defaultValue);
    }

    @Override
    public boolean putString(String key, String value) {
        SharedPrefsSettings.getInstance().putString(key, value);
        // Reports true whatever the underlying store did; remove behaves the same.
        return true;
    }

    @Override
    public boolean remove(String key) {
        SharedPrefsSettings.getInstance().remove(key);
        return true;
    }
}
