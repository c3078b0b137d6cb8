// Stand-in for com.tencent.ep.storage.api.d_2 of the storage SDK (obfuscated name; not in the tree,
// no registry serves it): a named key-value store as g_2.b(name) hands it out, kept in the
// SharedPreferences file of that name.
package com.tencent.ep.storage.api;

import android.content.SharedPreferences;

public final class d_2 {

    private final SharedPreferences preferences;

    d_2(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Stores value under key. */
    public void b(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
