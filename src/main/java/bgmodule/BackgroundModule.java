package bgmodule;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.ServiceStarter;

/**
 * The background module of the main process: its service (BelnoNorBackgroundService), started once
 * the privacy consent is given (AppInitializer calls init off the main thread).
 */
public final class BackgroundModule {

    private static final String TAG = "BackgroundModule";

    private static boolean initialized;

    private BackgroundModule() {
    }

    /**
     * Starts the background service once per process; a start the system refuses is logged by
     * ServiceStarter.
     */
    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        FileLog.logInfo(TAG, "init");
        ServiceStarter.startServiceSafely(context, new Intent(context, BelnoNorBackgroundService.class));
    }
}
