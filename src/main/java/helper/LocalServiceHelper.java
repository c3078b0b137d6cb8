package helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.transfer.ui.util.LocalServiceUtilForMate8;

/**
 * Waits, while the user is in the location settings, for location to be turned on: onSuccess once
 * it is on, onFailure when a minute passed without it. stop ends the wait.
 */
public class LocalServiceHelper {

    private static final long TIMEOUT_MS = 60000;

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (LocalServiceUtilForMate8.isOpenMyLocalService(context)) {
                finish(true);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    public LocalServiceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(timeout);
        context.unregisterReceiver(receiver);
    }

    private void finish(boolean success) {
        stop();
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
