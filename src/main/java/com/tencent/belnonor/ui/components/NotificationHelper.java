/*
 * Posts a single notification with the given ticker, title and text through the app-wide context.
 * Tapping and dismissing send broadcasts addressed to this app's own package. Every call uses
 * notification id 1, so a new call replaces the previous notification instead of adding another.
 */
package com.tencent.belnonor.ui.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.receiver.IntentPackageHelper;

public class NotificationHelper {

    /**
     * Public static flag that every showNotification call resets to false.
     */
    public static boolean notifying = false;

    public static void showNotification(String tickerContent, String title, String infoContent) {
        Context app = AppContext.context;
        // Without the app-wide context nothing is built or posted.
        if (app == null) {
            return;
        }

        Resources res = app.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon);
        notifying = false;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "CHANEL_IMPORTANCE");

        Notification notification = null;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // content intent and delete intent
        Intent contentIntent = new Intent("com.tencent.belnonor.notification.sms.click");
        Intent newMessagesDeleteIntent = new Intent("com.tencent.belnonor.notification.sms.clear");
        contentIntent = IntentPackageHelper.setOwnPackage(contentIntent);
        newMessagesDeleteIntent = IntentPackageHelper.setOwnPackage(newMessagesDeleteIntent);

        // Both pending intents use request code 0 but have different actions, so they stay
        // distinct. A tap fires the click broadcast and swiping the notification away fires the
        // clear broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, contentIntent, 0);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(app, 0, newMessagesDeleteIntent, 0);

        mBuilder.setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setContentTitle(title).setContentText(infoContent)
                .setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(bmp)
                .setTicker(tickerContent);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        // Errors while building or posting are printed and swallowed, so callers never see them.
        try {
            notification = mBuilder.build();
            manager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
