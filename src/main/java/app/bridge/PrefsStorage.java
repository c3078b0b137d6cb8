/*
 * Implements KeyValueStore over a private SharedPreferences file named from a tag. Each write is
 * committed synchronously through one Editor kept for the object's lifetime.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;
import datastore.KeyValueStore;

public class PrefsStorage implements KeyValueStore {

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public PrefsStorage(String tag) {
        // The tag "x" opens the file "ep_x", so each tag has its own key space.
        prefs = AppContext.context.getSharedPreferences("ep_" + tag, Context.MODE_PRIVATE);
        // One editor serves every put and remove. Each call commits immediately and returns
        // commit's result.
        editor = prefs.edit();
    }

    @Override
    public String getString(String key) {
        // A missing key gives "", not null as in ConfigStorage.
        return prefs.getString(key, "");
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    @Override
    public boolean remove(String key) {
        editor.remove(key);
        return editor.commit();
    }
}
