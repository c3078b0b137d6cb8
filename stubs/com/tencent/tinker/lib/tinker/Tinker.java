// Stand-in for com.tencent.tinker.lib.tinker.Tinker of Tinker (hot patching; not served by any
// registry): the per-process Tinker object, made once for the application context. No patch is
// ever loaded.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {

    private static Tinker sInstance;

    private final Context context;

    private Tinker(Context context) {
        this.context = context;
    }

    public static Tinker with(Context context) {
        synchronized (Tinker.class) {
            if (sInstance == null) {
                sInstance = new Tinker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return sInstance;
        }
    }
}
