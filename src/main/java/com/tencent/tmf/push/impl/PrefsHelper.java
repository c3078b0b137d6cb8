/*
 * Thin wrapper over one private SharedPreferences file, used by PushPrefs. Each put goes through a
 * single shared editor and commits synchronously, returning the commit result.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
    }

    /**
     * The editor is created on first use and reused by every put.
     */
    private SharedPreferences.Editor getEditor() {
        if (null == editor) {
            editor = prefs.edit();
        }
        return editor;
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public boolean putString(String key, String val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, val);
        // commit blocks until the write finishes; false means the value was not stored.
        return editor.commit();
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public boolean putInt(String key, int val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * Returns null, not an empty set, when the key is absent.
     */
    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, null);
    }

    public boolean putStringSet(String key, Set<String> val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(key, val);
        return editor.commit();
    }
}
