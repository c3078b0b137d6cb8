package com.tencent.belnonor.apps.health;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Notification permission of this app: whether notifications may be shown, and the system page
 * where the user turns them on.
 */
public class NotificationSettingsHelper {

    private static final String TAG = NotificationSettingsHelper.class.getSimpleName();

    public static boolean isPermissionGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the notification settings page of the given package. Where the system has no such
     * page, the app details page is opened instead.
     */
    public static void openNotificationSettings(Context context, String packageName, int uid) {
        try {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            // Older systems read the package and uid under these keys.
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, "openNotificationSettings " + e.toString());
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", packageName, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                FileLog.logError(TAG, "open app details " + e2.toString());
            }
        }
    }
}
