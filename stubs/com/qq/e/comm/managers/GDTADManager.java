// Stand-in for com.qq.e.comm.managers.GDTADManager of the GDT ads SDK (not served by any registry):
// records that the SDK was initialised; no ad is ever loaded.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile boolean initialized;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean initWith(Context context, String appId) {
        initialized = true;
        return true;
    }
}
