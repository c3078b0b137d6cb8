/*
 * Posts and removes a single status-bar notification that opens a given activity when tapped.
 * sendNotice builds it with the launcher and notification icons looked up by resource name, then
 * posts it under one fixed id, so each new call replaces the previous notice.
 * clearBackgroundNotice removes only that id, while clearAllNotice removes every notification this
 * app has posted.
 */
package com.tencent.transferwscl.wslib.platform;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import bratetec.AppContextHolder;
import com.tencent.transfer.tool.ResourceIdUtils;

public class MyNotification {

    private final Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager = null;

    public static final String FROM_MYNOTIFICATION = "fromTopbar";
    /**
     * Fixed id shared by sendNotice and clearBackgroundNotice; the cancel only reaches the posted
     * notice while both use this same value.
     */
    private static final int TYPE_NOTICE_BACKGROUND = 4113;

    public MyNotification(Context mContext) {
        this.mContext = mContext;
    }


    public void clearBackgroundNotice() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(TYPE_NOTICE_BACKGROUND);
        }
    }

    @SuppressWarnings("rawtypes")
    public void sendNotice(CharSequence contentTikcer, CharSequence contentTitle,
                           CharSequence contentText, Class targetActivity) {
        mBuilder = new NotificationCompat.Builder(mContext);
        Intent intent = new Intent(mContext, targetActivity);
        // Marks the launch so the target activity can tell it was opened from this notice.
        intent.putExtra(FROM_MYNOTIFICATION, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no flags, repeated calls for the same activity get back the
        // matching existing PendingIntent instead of a distinct one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        int launcherResourceId = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context, "transfer_ic_launcher");
        int inclusionDirectResourceId = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context, "transfer_icon_notification");

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), launcherResourceId);
        mBuilder.setContentIntent(contentIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(inclusionDirectResourceId)
                .setLargeIcon(largeIconBitmap)
                .setTicker(contentTikcer)
                .setAutoCancel(true);

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(TYPE_NOTICE_BACKGROUND, mBuilder.build());
    }

    public static void clearAllNotice(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

}
