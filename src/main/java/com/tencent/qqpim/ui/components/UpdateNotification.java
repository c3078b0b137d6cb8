/*
 * Posts the app-update notification under fixed id 2, built either from a SoftUpdateInfo or from a
 * bare download URL. Each show method first fills the download fields. initPendingIntents then
 * cancels the old notification and builds broadcast intents whose extras copy those fields. The
 * show method picks the tap behavior from its flags and posts the notification, and in downloading
 * mode it also broadcasts the download intent right away. The static downloading and updating
 * flags are shared by all instances and reset on each show.
 */
package com.tencent.qqpim.ui.components;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.update.object.SoftUpdateInfo;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateNotification {

	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager = null;

	private Context context;

	private int downloadSize = 0;

	private String version = null;

	private String buildNo = null;

	private String downLoadUrl = null;

	private String versionString = null;
	
	Bitmap largeIcon = null;

	PendingIntent pausePendingIntent;
	PendingIntent clearPendingIntent;
	PendingIntent downloadPendingIntent;
	PendingIntent browserPendingIntent;

	Intent pauseIntent;
	Intent downloadIntent;
	Intent browserIntent;

	public static final AtomicBoolean downloading = new AtomicBoolean(false);

	public static boolean updating = false;

	/**
	 * Reads ContextHolder.context once; it must already be set, since every show path calls
	 * methods on this context.
	 */
	public UpdateNotification() {
		context = ContextHolder.context;
	}

	/**
	 * Copies the current field values into the intent, so fields must be filled before this runs;
	 * later field changes do not reach an intent already built.
	 */
	private Intent addExtras(Intent intent) {
		intent.putExtra("buildNo", buildNo);
		intent.putExtra("url", downLoadUrl);
		intent.putExtra("downLoadSize", downloadSize);
		intent.putExtra("version", version);
		intent.putExtra("versionIntString", versionString);
		intent.putExtra("fromUpdateNotification", true);
		return intent;
	}

	/**
	 * 根据更新信息显示更新通知栏
	 *
	 */
	public void showUpdateNotification(SoftUpdateInfo sui, boolean bDownLoading, boolean showDownload) {
		if (sui == null) {
			Logger.e("UpdateNotification","showNotificationAndDownload sui is null");
			return;
		}
		//准备资源
		fillFromUpdateInfo(sui);
		// Must come after fillFromUpdateInfo, since the intents built here take their extras from
		// those fields.
		initPendingIntents();
		
		downloading.set(false);
		updating = true;
		
		builder = new NotificationCompat.Builder(context);
		// Three cases: while downloading, a tap sends the pause broadcast and the download
		// broadcast goes out now; otherwise showDownload picks the download broadcast, else the
		// browser broadcast, both under a version title.
		if(bDownLoading) {
			builder.setContentIntent(pausePendingIntent)
			.setDeleteIntent(clearPendingIntent)
				.setContentTitle(context.getString(R.string.str_update_title))
				.setContentText(context.getString(R.string.str_update_download))
				.setSmallIcon(R.drawable.icon_notification)
				.setLargeIcon(largeIcon)
				.setTicker(context.getString(R.string.str_topbar_begin_downloading));
			
			try {
				notificationManager.notify(2,
						builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent right after posting, and also when posting threw; it carries the same extras as
			// the download tap action.
			context.sendBroadcast(downloadIntent);
		} else {
			if(showDownload) {
				
				builder.setContentIntent(downloadPendingIntent)
				.setDeleteIntent(clearPendingIntent)
					.setContentTitle(context.getString(R.string.str_topbar_belnonor_update_version,
							version))
					.setContentText(context.getString(R.string.str_topbar_click_download))
					.setSmallIcon(R.drawable.icon_notification)
					.setLargeIcon(largeIcon)
					.setTicker(context.getString(R.string.str_topbar_belnonor_update_version,
							version));
			} else {
				
				builder.setContentIntent(browserPendingIntent)
				.setDeleteIntent(clearPendingIntent)
					.setContentTitle(context.getString(R.string.str_topbar_belnonor_update_version,
							version))
					.setContentText(context.getString(R.string.str_topbar_click_download))
					.setSmallIcon(R.drawable.icon_notification)
					.setLargeIcon(largeIcon)
					.setTicker(context.getString(R.string.str_topbar_belnonor_update_version,
							version));
			}
			try {
				notificationManager.notify(2,
						builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据下载地址显示下载通知栏
	 */
	public void showDownloadNotification(String url, boolean bDownLoading) {
		if (TextUtils.isEmpty(url)) {
			Logger.e("UpdateNotification","downloadUrl == null");
			return;
		}
		
		// Only the URL is set here; the other extras keep whatever an earlier call on this
		// instance stored, or null and 0 on a fresh one.
		downLoadUrl = url;
		//准备资源
		initPendingIntents();
		
		downloading.set(false);
		updating = true;
		
		builder = new NotificationCompat.Builder(context);
		if(bDownLoading) {
			builder.setContentIntent(pausePendingIntent)
			.setDeleteIntent(clearPendingIntent)
				.setContentTitle(context.getString(R.string.str_update_title))
				.setContentText(context.getString(R.string.str_update_download))
				.setSmallIcon(R.drawable.icon_notification)
				.setLargeIcon(largeIcon)
				.setTicker(context.getString(R.string.str_topbar_begin_downloading));
			
			try {
				notificationManager.notify(2,
						builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.sendBroadcast(downloadIntent);
		} else {
				builder.setContentIntent(downloadPendingIntent)
				.setDeleteIntent(clearPendingIntent)
					.setContentTitle("同步助手已经有更新了")
					.setContentText(context.getString(R.string.str_topbar_click_download))
					.setSmallIcon(R.drawable.icon_notification)
					.setLargeIcon(largeIcon)
					.setTicker("同步助手更新成功");
			try {
				notificationManager.notify(2,
						builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//从更新信息中读取下载参数
	private void fillFromUpdateInfo(SoftUpdateInfo sui) {
		downloadSize = sui.fileSize;
		// For major 1, minor 2, revision 3, version becomes "1.2.3" and versionString "123"; the
		// leading "" makes + concatenate rather than add, which would give 6.
		version = sui.version.major + "." + sui.version.minor + "." + sui.version.revision;
		versionString = ""+ sui.version.major + sui.version.minor + sui.version.revision;
		buildNo = String.valueOf(sui.buildNo);
		downLoadUrl = sui.url;
	}

	//准备下载按钮资源
	private void initPendingIntents() {
		largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any update notification already shown before the new one is posted under the
		// same id.
		notificationManager.cancel(2);

		pauseIntent = new Intent("com.tencent.qqpim.notification.pause");
		pauseIntent = addExtras(pauseIntent);
		
		downloadIntent = new Intent("com.tencent.qqpim.notification.download");
		downloadIntent = addExtras(downloadIntent);
		
		browserIntent = new Intent("com.tencent.qqpim.notification.browser");
		browserIntent = addExtras(browserIntent);

		// All four share request code 0 and differ by action; FLAG_UPDATE_CURRENT swaps new extras
		// into a matching existing PendingIntent, so an older notification's intents also carry
		// the latest values.
		pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// The clear intent gets no extras, unlike the other three.
		Intent clearIntent = new Intent("com.tencent.qqpim.notification.clear");
		clearPendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		downloadPendingIntent = PendingIntent.getBroadcast(context, 0,
				downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		browserPendingIntent = PendingIntent.getBroadcast(context, 0,
				browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
}
