/*
 * Lazily created, process-wide wrapper over the private SharedPreferences file dataupload,
 * offering long reads and writes. getInstance uses double-checked locking on a volatile field so
 * only one instance is built. A single editor is created up front and reused for every write, and
 * each write is applied asynchronously.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

public class UploadPreferences {
    private volatile static UploadPreferences instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    private UploadPreferences() {
        // AppContext.context must already be set when the first instance is built, since the
        // constructor dereferences it.
        prefs = AppContext.context.getSharedPreferences("dataupload", Context.MODE_PRIVATE);
        if (prefs!=null) {
            editor = prefs.edit();
        }
    }

    public static UploadPreferences getInstance(){
        if (instance==null) {
            synchronized (UploadPreferences.class) {
                if (instance==null) {
                    instance = new UploadPreferences();
                }
            }
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        commit();
    }

    private void commit(){
        // apply returns at once and writes to disk in the background, while the new value is
        // visible to getLong immediately.
        editor.apply();
    }
}
