/*
 * Posts the notification that leads to the new-phone choose screen and listens for its dismissal
 * to mark the SDK as not running. showNotification first registers a one-shot receiver for
 * CLEAR_ACTION. It then posts a notification whose tap opens the choose activity for the product
 * id and whose delete intent broadcasts CLEAR_ACTION. The static sClearReceiver keeps at most one
 * such receiver registered across calls.
 */
package com.tencent.transfer.ui.component;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import com.tencent.transfer.sdk.access.NewPhoneCheckAccessor;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.wscl.common.util.LogUtil;

public class NewPhoneNotification
{
    static final String TAG = NewPhoneNotification.class.getSimpleName();

    /**
     * Posting again under this id replaces the earlier notification instead of adding a second
     * one.
     */
    private static final int NEW_PHONE_NOTIFICATION = 1;
    private static final String CLEAR_ACTION = "com.tencent.qqpim.action.CLEAR_NOTIFICATION";

    private NewPhoneNotification()
    {
        // cannot be instantiated
    }

    public static void showNotification(Context context, String title, String body, String ticker, String productId)
    {
        LogUtil.i(TAG, "showNotification(0 titile / productId = " + title + " / " + productId);
        if (null == context)
        {
            return;
        }

        // Registration comes before posting, so the receiver is in place by the time the
        // notification can be dismissed.
        registerBroadcastReceiver(context);

        // The same drawable serves as both the large and the small icon.
        int transferIonId = ResourceIdUtils.getDrawableResIDByName(context, "transfer_notify_cion");

        Bitmap heardImage = BitmapFactory.decodeResource(context.getResources(), transferIonId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = NewPhoneCheckAccessor.getChooseActivityIntent(context,
                                                                      productId);
        // FLAG_CANCEL_CURRENT discards any earlier matching pending intent, so a tap carries the
        // current product id.
        PendingIntent contentIndent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(CLEAR_ACTION), 0);
        builder.setContentIntent(contentIndent).setDeleteIntent(deleteIntent).setContentTitle(title).setContentText(body).setLargeIcon(heardImage)
                .setSmallIcon(transferIonId).setTicker(ticker);
        builder.setAutoCancel(true);

        // A failure while posting is printed and swallowed, and the receiver stays registered.
        try
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
            {
                nm.notify(NEW_PHONE_NOTIFICATION, builder.build());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static BroadcastReceiver sClearReceiver;

    /**
     * Each receiver unregisters itself after its first broadcast. A receiver left from an earlier
     * call is unregistered before the new one is registered.
     */
    private static void registerBroadcastReceiver(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (sClearReceiver != null)
        {
            appContext.unregisterReceiver(sClearReceiver);
            sClearReceiver = null;
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(CLEAR_ACTION);
        sClearReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.i(TAG, "onReceive(), intent = " + intent);
                NewPhoneCheckAccessor.setSDKHasRunning(false);
                context.unregisterReceiver(this);
                // A later call may already have put a new receiver in the field, so the field is
                // cleared only when it still holds this one.
                if (sClearReceiver == this)
                {
                    sClearReceiver = null;
                }
            }
        };
        appContext.registerReceiver(sClearReceiver, mFilter);
    }
}
