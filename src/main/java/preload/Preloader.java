package preload;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;

/**
 * Start-up preloading, run in every process: the app's settings store is opened off the main
 * thread, so its file has been read from disk before the first screens ask it for values.
 */
public final class Preloader {

    private static final String TAG = "Preloader";

    private static boolean initialized;

    private Preloader() {
    }

    /**
     * Only the first call per process does anything.
     */
    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        SharedPrefsSettings.setAppContext(context.getApplicationContext());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPrefsSettings.getInstance();
                FileLog.logInfo(TAG, "settings preloaded");
            }
        });
    }
}
