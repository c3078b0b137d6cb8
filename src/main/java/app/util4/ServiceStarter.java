/*
 * Starts a service with startService. When that throws IllegalStateException on API 26 or later,
 * it retries with startForegroundService after tagging the intent with START_BY_FOREGROUND. The
 * service then passes its intent to startForegroundIfNeeded, which sees the extra and calls
 * startForeground, because Android requires a service started that way to enter the foreground
 * promptly.
 */
package app.util4;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import app.AppContext;

public class ServiceStarter {

    public static void startServiceSafely(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            FileLog.logError(logTag, e.getMessage());
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    FileLog.logInfo(logTag, "startForegroundService  service");
                    // The extra is set before the retry so the service can tell which way it was
                    // started.
                    intent.putExtra("START_BY_FOREGROUND", true);
                    context.startForegroundService(intent);
                } catch (Exception e2) {
                    FileLog.logError(logTag, e2.getMessage());
                }
            }
        }
    }

    public static void startForegroundIfNeeded(Intent intent, Service service){
        if(service == null){
            return;
        }
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        try {
            if(intent != null && intent.getBooleanExtra("START_BY_FOREGROUND", false)) {
                FileLog.logInfo(logTag, service.getClass().getSimpleName() + " startForeground  ");
                // Notification id 1111 is fixed, so every service started through this helper uses
                // the same id.
                service.startForeground(1111, buildForegroundNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Notification buildForegroundNotification(){
        Context context = AppContext.context;
        // The notification uses channel id CHANEL_IMPORTANCE, which must exist on API 26 and later
        // for it to show.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANEL_IMPORTANCE");
        builder.setSmallIcon(R.drawable.icon);
        builder
                .setContentTitle(context.getString(R.string.str_running_common))
                .setContentText(AppContext.context.getString(R.string.str_running_common));
        return builder.build();
    }

    private static final String logTag = "i";
}
