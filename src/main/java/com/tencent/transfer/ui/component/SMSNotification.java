/*
 * Posts a notification through the app-wide context in AppContextHolder and does nothing when that
 * context is null. Tapping it broadcasts CLICK_ACTION and dismissing it broadcasts CLEAR_ACTION.
 * Each call resets mUserReceiveSMS to false.
 */
package com.tencent.transfer.ui.component;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import bratetec.AppContextHolder;
import com.tencent.transfer.tool.ResourceIdUtils;

public class SMSNotification
{
    private static final String CLICK_ACTION = "com.tencent.qqpim.notification.sms.click";
    private static final String CLEAR_ACTION = "com.tencent.qqpim.notification.sms.clear";
    private static final int SMS_NOTIFICATION = 1;
    /**
     * Public flag that showNotification sets back to false each time it posts.
     */
    public static boolean mUserReceiveSMS = false;

    public static void showNotification(String ticker, String title, String body){
        Context context = AppContextHolder.context;
        if( null == context )
        {
            return;
        }     
        int iconId = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context, "transfer_icon");
        Bitmap heardImage = BitmapFactory.decodeResource(context.getResources(),
                iconId);
        mUserReceiveSMS = false;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 点击、清除事件
        PendingIntent contentIndent = PendingIntent.getBroadcast(context, 0, new Intent(CLICK_ACTION), 0);
        // Both intents use request code 0 but different actions, so they are two separate pending
        // intents, not one.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(CLEAR_ACTION), 0);

        // 状态栏的图标
        int resourceId = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context, "transfer_icon_notification");
        builder.setContentIntent(contentIndent).setDeleteIntent(deleteIntent).setContentTitle(title).setContentText(body)
                .setSmallIcon(resourceId).setLargeIcon(heardImage).setTicker(ticker);
        builder.setAutoCancel(true);

        try
        {
            // Id 1 with no tag, so posting again replaces the earlier notification; an exception
            // here is printed and ignored.
            nm.notify(SMS_NOTIFICATION, builder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
