/*
 * Posts one auto-cancelling notification with the ticker, title and text the caller supplies,
 * using the app-wide context from ContextHolder and doing nothing when that context is null.
 * Tapping or clearing it sends a broadcast limited to this app's package.
 */
package com.tencent.qqpim.ui.components;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.context.ContextHolder;

public class SmsNotification {
	
	public static boolean notificationPending = false;
	
	public static void show(String tickerString, String TitleStr, String contentStr) {
		Context context = ContextHolder.context;
		if (context == null) {
			return;
		}
		
		Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		notificationPending = false;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent;
		PendingIntent pendingIntent;
		
		intent = new Intent("com.tencent.qqpim.notification.sms.click");
		intent.setPackage(context.getPackageName());
		// Both pending intents use request code 0, but their actions differ, so the platform keeps
		// them as two separate PendingIntents.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		intent = new Intent("com.tencent.qqpim.notification.sms.clear");
		intent.setPackage(context.getPackageName());
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		builder
			.setContentIntent(pendingIntent)
			.setDeleteIntent(pendingIntent2)
			.setContentTitle(TitleStr)
			.setContentText(contentStr)
			.setSmallIcon(R.drawable.icon_notification)
			.setLargeIcon(iconBitmap)
			.setTicker(tickerString);
		builder.setAutoCancel(true);

		try {
			// Fixed id 1 makes each call replace the previous notification instead of adding
			// another; any failure is only printed.
			notificationManager.notify(1, builder.build());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
