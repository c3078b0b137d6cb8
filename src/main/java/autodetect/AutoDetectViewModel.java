package autodetect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import callback.ActivityCallback;

import executor.BackgroundExecutor;
import initializer.AppInitializer;

/**
 * Makes the document-scan module ready before one of its pages is opened: the module's
 * initializer runs off the main thread, then the waiting step continues on the main thread.
 */
public final class AutoDetectViewModel {

    private static final AutoDetectViewModel INSTANCE = new AutoDetectViewModel();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AutoDetectViewModel() {
    }

    public static AutoDetectViewModel getInstance() {
        return INSTANCE;
    }

    /** Runs the callback on the activity once the module is ready. */
    public void runWhenReady(final Activity activity, final ActivityCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppInitializer.init(activity.getApplicationContext());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(activity);
                    }
                });
            }
        }, "dococr_init");
    }
}
