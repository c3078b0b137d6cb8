/*
 * Starts services in a way that copes with the background-start limits of Android 8.0 (API 26).
 * safeStartService falls back to a foreground start and marks the intent with a flag extra. The
 * started service then calls startForegroundIfNeeded with its intent, which reads that flag and
 * promotes the service to the foreground with a shared notification.
 */
package miui;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 开启service过程中按照8.0修改做需要做的事情
 */
public class ServiceStarter {
    private static final String TAG = "b";

    public static void safeStartService(Context context, Intent intent) {
        FileLog.logInfo(TAG, "safeStartService");

        if (intent == null) {
            return;
        }

        try {
            // Only IllegalStateException is handled here; any other exception from startService
            // reaches the caller.
            context.startService(intent);
        } catch (IllegalStateException e) {
            FileLog.logError(TAG, e.getMessage());

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                try {
                    FileLog.logInfo(TAG, "startForegroundService");
                    // The flag must be added before the call so the service can see it in its
                    // start intent.
                    intent.putExtra(StaticConfigHolder.START_BY_FOREGROUND, true);
                    context.startForegroundService(intent);
                } catch (Exception e1) {
                    FileLog.logError(TAG, e1.getMessage());
                }
            }
        }
    }


    public static void startForegroundIfNeeded(Intent intent, Service service) {
        if (service == null || android.os.Build.VERSION.SDK_INT < 26) {
            return;
        }

        try {
            if (intent != null) {
                boolean isStartByForeground = intent.getBooleanExtra(StaticConfigHolder.START_BY_FOREGROUND, false);
                if (isStartByForeground) {
                    FileLog.logInfo(TAG, service.getClass().getSimpleName() + " startForeground");
                    // Uses a fixed notification id. A service started with startForegroundService
                    // has to call startForeground soon, and this call happens only for flagged
                    // intents.
                    service.startForeground(1111, buildNotification());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static Notification buildNotification() {
        Context context = AppContext.context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANEL_IMPORTANCE");
        builder.setContentTitle(context.getString(R.string.str_running_common))
                .setContentText(AppContext.context.getString(R.string.str_running_common))
                .setSmallIcon(R.drawable.icon)
                .setTicker(AppContext.context.getString(R.string.str_running_common));

        // Auto-cancel lets a tap dismiss the notification.
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        return notification;
    }

    private static class StaticConfigHolder {
        static final String START_BY_FOREGROUND = "START_BY_FOREGROUND";
    }
}
