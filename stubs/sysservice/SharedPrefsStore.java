// Stand-in for the key-value store of the phone-security host framework (handed out by
// SqliteStorageFactory.getPrefs; not in the tree, no registry serves it): the app's private
// SharedPreferences file of the namespace.
package sysservice;

import android.content.Context;
import android.content.SharedPreferences;

import bratetec.AppContextHolder;
import zalbemex.service.PrefsStore;

public final class SharedPrefsStore implements PrefsStore {

    private final SharedPreferences preferences;

    SharedPrefsStore(String namespace) {
        preferences = AppContextHolder.context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    @Override
    public long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    @Override
    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    @Override
    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
