/*
 * Posts status-bar notifications through NotificationCompat with the app's icons and auto-cancel.
 * Regular notices deliver a tap as a broadcast to NoticeReceiver carrying the target activity
 * class and a type byte. showPushNotice either wraps the caller's intent for NoticeReceiver (type
 * 3) or launches it directly. Every post sets the N_A_E flag; most use id 4113, so a new one
 * replaces the last, while type 5 uses 4114. The resource and convenience overloads all call
 * showNoticeWithActivity, and all paths need ContextHolder.context to be set.
 */
package com.tencent.qqpim.notice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.tencent.qqpim.R;
import com.tencent.belnonor.receiver.NoticeReceiver;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class NotificationHelper {

	public void showNoticeWithActivity(CharSequence title, CharSequence content, CharSequence info, Class<? extends Activity> activity, byte type) {
		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(ContextHolder.context);
		Resources res = ContextHolder.context.getResources();
		android.graphics.Bitmap bImg = BitmapFactory.decodeResource(res, R.drawable.icon);
		Intent intent = buildNoticeIntent("ACTION_CONTACT_NOTICE", title, content, info, activity, type);
		// Request code 0 with FLAG_CANCEL_CURRENT: every notice builds a fresh PendingIntent and
		// cancels the earlier matching one.
		PendingIntent pendIntent = PendingIntent.getBroadcast(ContextHolder.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendIntent).setContentTitle(title).setContentText(content).setContentInfo(info).setSmallIcon(R.drawable.icon_notification)
		.setLargeIcon(bImg).setAutoCancel(true);
		PreferenceStore.getInstance().putBoolean("N_A_E", true);
		NotificationManager notificationManager = (NotificationManager) (ContextHolder.context).getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			Notification notification = builder.build();
			if (notification != null) {
				try {
					// Failures from notify are printed and dropped, so the notification simply
					// does not appear.
					notificationManager.notify(4113, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Intent buildNoticeIntent(String action,
			CharSequence title, CharSequence content, CharSequence info,
			Class<? extends Activity> activity, byte type) {
		// The intent is addressed explicitly to NoticeReceiver, and the activity class and type
		// are added as extras for it.
		Intent intent = new Intent(ContextHolder.context, NoticeReceiver.class);
		intent.setAction(action);		
		intent.putExtra("ACTIVITY", activity);
		intent.putExtra("TYPE", type);
		return intent;
		
	}
	

	public void showNoticeResWithActivity(int title, int content, int info, Class<? extends Activity> activity, byte type) {
		Resources res = ContextHolder.context.getResources();
		try {
			// Catching Throwable also covers a bad resource id, which getText reports as
			// Resources.NotFoundException; nothing is posted in that case.
			showNoticeWithActivity(res.getText(title), res.getText(content), res.getText(info), activity, type);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showNoticeRes(int title, int content, int info, byte type) {
		// The tap target defaults to whatever home activity MiuiJumpUtil reports.
		showNoticeResWithActivity(title, content, info, MiuiJumpUtil.getHomeActivityClass(),type);
	}
	
	public void showNotice(CharSequence title, CharSequence content, CharSequence info, byte type) {
		showNoticeWithActivity(title, content, info, MiuiJumpUtil.getHomeActivityClass(), type);
	}
	
	
	/**
	 * Cancels only id 4113; a type 5 notice posted under 4114 stays.
	 */
	public static void cancelNotice() {
		try {
			final NotificationManager nm = (NotificationManager) ContextHolder
					.context.getSystemService(
							Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(4113);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	//push start
	public void showPushNotice(CharSequence title, CharSequence content,
			CharSequence info, Intent intent, byte type, int seqId) {
		Logger.d("MyNotification", "sendNotice():type = " + type);
		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
				ContextHolder.context);
		// Type 3 goes through NoticeReceiver with ACTION_PUSH, which receives the seqId and the
		// caller's intent as extras. Other types open the intent directly as an activity.
		final boolean isPushNotice = type == 3;
		PendingIntent pendIntent;
		if (isPushNotice) {
			Intent intent2 = new Intent(ContextHolder.context,
					NoticeReceiver.class);
			intent2.setAction("ACTION_PUSH");
			intent2.putExtra("SEQID", seqId);
			intent2.putExtra("INTENT", intent);
			intent2.putExtra("TYPE", type);
			pendIntent = PendingIntent.getBroadcast(
					ContextHolder.context, 0, intent2,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			pendIntent = PendingIntent.getActivity(
					ContextHolder.context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		Resources res = ContextHolder.context.getResources();
		android.graphics.Bitmap bImg = BitmapFactory.decodeResource(res,
				R.drawable.icon);
		builder.setContentIntent(pendIntent).setContentTitle(title)
				.setContentText(content).setContentInfo(info)
				.setSmallIcon(R.drawable.icon_notification).setLargeIcon(bImg)
				.setAutoCancel(true);
		PreferenceStore.getInstance().putBoolean(
				"N_A_E", true);
		NotificationManager notificationManager = (NotificationManager) (ContextHolder
				.context)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			Notification notification = builder.build();
			if (notification != null) {
				try {
					// Type 5 posts under its own id, 4114, so it and the 4113 notice do not
					// replace each other.
					if (type == 5) {
						Logger.i("MyNotification",
								"TYPE_UPLOAD_PHOTO_NOTIFICATION");
						notificationManager.notify(
								4114,
								notification);
					} else {
						notificationManager.notify(
								4113,
								notification);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	//push end
}
