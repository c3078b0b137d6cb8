// The partner booster's manager. It keeps the host the app registers; the booster process that would
// call the host is not started, so the host is never called.
package com.tencent.ep.booster;

import android.content.Context;

public class BoosterManager {

    private static final BoosterManager INSTANCE = new BoosterManager();

    private Context context;
    private BoosterHost host;

    private BoosterManager() {
    }

    public static BoosterManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, BoosterHost host) {
        this.context = context;
        this.host = host;
    }
}
