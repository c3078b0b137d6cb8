/*
 * Builds and posts Android status-bar notifications through NotificationCompat, all from the
 * application-wide AppContext.context. Most methods follow one sequence: make a content Intent
 * (usually a broadcast to NoticeReceiver carrying an action plus extras such as "ACTIVITY" and
 * "TYPE"), wrap it in a PendingIntent, fill in ticker, title, text and icons, fetch
 * NotificationManager, build, and call notify inside a try block. Several methods post under the
 * shared ID 4113, so each replaces whatever the last of them showed, and cancelNotice removes that
 * one slot. The install, completion and progress variants draw a custom RemoteViews layout whose
 * text is tinted by NotificationColorHelper. Some methods also set the "N_A_E" flag in
 * SharedPrefsSettings before posting.
 */
package app.alarm2;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.ui.util.MiuiJumpUtil;
import app.birthday.model.BirthdayData;
import app.birthday.util.BirthdayDateFormatter;
import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.receiver.NoticeReceiver;
import com.tencent.belnonor.sdk.utils.PermissionUtil2;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Static-only helper; every method reads AppContext.context directly, so none may run before that
 * context is set. Failures from notify are caught and only printed, so callers get no signal that
 * a post was dropped.
 */
public final class NotificationHelper {

    /**
     * Posts on the "CHANEL_IMPORTANCE" channel. The tap intent
     * carries cls and the byte b to NoticeReceiver under "ACTION_CONTACT_NOTICE".
     */
    private static void showActivityNotice(CharSequence ticker, CharSequence title, CharSequence text, Class<? extends Activity> cls, byte b) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_IMPORTANCE");
        // The large icon is decoded from resources on every call, with no caching across calls.
        Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        Intent createNoticeIntent = createNoticeIntent("ACTION_CONTACT_NOTICE", cls, b);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
        // with request code 0 that matches this Intent, so only the newest extras reach the
        // receiver.
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, createNoticeIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
        // The flag is written before the manager lookup, so it is set even when no manager is
        // available or notify later throws.
        SharedPrefsSettings.getInstance().putBoolean("N_A_E", true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager the method returns without posting and without reporting
        // anything.
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                // ID 4113 is shared with showDataChangeNotice, showAutoBackupNotice,
                // showPermissionDenyNotice and showBirthdayNotice, so posting here replaces any of
                // those still shown; cancelNotice removes it.
                notificationManager.notify(4113, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other 4113 posters, the caller supplies the Intent, and it is sent as a
     * broadcast, so it must target a receiver, not an activity. Auto-cancel follows the flag
     * passed in.
     */
    static void showDataChangeNotice(Intent intent, String ticker, String title, String text, Bitmap decodeResource, boolean autuCancel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        // Request code 0 with FLAG_CANCEL_CURRENT means a later call with an equivalent Intent
        // (same action and component) cancels the PendingIntent held by this notification, even
        // though the notification itself stays shown.
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(autuCancel);
        SharedPrefsSettings.getInstance().putBoolean("N_A_E", true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                notificationManager.notify(4113, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always tags the tap intent with action "ACTION_AUTO_BACKUP" and TYPE 8, on the data-change
     * channel, under the shared ID 4113.
     */
    private static void showAutoBackupNotice(CharSequence ticker, CharSequence title, CharSequence text, Bitmap decodeResource, boolean autuCancel, Class<? extends Activity> cls) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        Intent createNoticeIntent = createNoticeIntent("ACTION_AUTO_BACKUP", cls, (byte) 8);
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, createNoticeIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(autuCancel);
        SharedPrefsSettings.getInstance().putBoolean("N_A_E", true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                notificationManager.notify(4113, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Auto-cancel is enabled.
     */
    static void showAutoBackupNoticeWithAppIcon(CharSequence ticker, CharSequence title, CharSequence text, Class<? extends Activity> cls) {
        // Supplies the app icon as the large image, so callers only pass text and the activity
        // class.
        showAutoBackupNotice(ticker, title, text, BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon), true, cls);
    }

    /**
     * Routes the tap through NoticeReceiver with action "PERMISSION_DENY", TYPE 1 and the home
     * activity class picked by MiuiJumpUtil.
     */
    static void showPermissionDenyNotice(CharSequence ticker, CharSequence title, CharSequence text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_IMPORTANCE");
        Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        Intent createNoticeIntent = createNoticeIntent("PERMISSION_DENY", MiuiJumpUtil.getHomeActivityClass(), (byte) 1);
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, createNoticeIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
        SharedPrefsSettings.getInstance().putBoolean("N_A_E", true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                // Shares ID 4113, so a permission-deny notice and an activity notice cannot be
                // shown at the same time.
                notificationManager.notify(4113, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns silently, posting nothing, when drawable or intent is null; the caller-chosen
     * notifyId is both the notification ID and the PendingIntent request code.
     */
    public static void showInstallAppNotice(int notifyId, CharSequence ticker, CharSequence title, CharSequence desc, Drawable drawable, CharSequence btnName, Intent intent) {
        if (drawable != null && intent != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
            // One color value from NotificationColorHelper tints the title and description, but
            // not the button text.
            int color = new NotificationColorHelper().getNotificationColor();
            RemoteViews content = new RemoteViews(AppContext.context.getPackageName(), R.layout.item_notic_install_app_for_notification);
            // Empty or null title or description leaves the layout's own default text and color in
            // place, as nothing is set on those views.
            if (!TextUtils.isEmpty(title)) {
                content.setTextViewText(R.id.notic_install_app_title, title);
                content.setTextColor(R.id.notic_install_app_title, color);
            }
            if (!TextUtils.isEmpty(desc)) {
                content.setTextViewText(R.id.notic_install_app_desc, desc);
                content.setTextColor(R.id.notic_install_app_desc, color);
            }
            if (!TextUtils.isEmpty(btnName)) {
                content.setTextViewText(R.id.notic_install_app_btn, btnName);
            }
            // drawableToBitmap runs outside any try block, so a drawable without a usable
            // intrinsic size throws to the caller here.
            content.setImageViewBitmap(R.id.notic_install_app_img, drawableToBitmap(drawable));
            Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            // The intent opens an activity directly instead of going through NoticeReceiver. Using
            // notifyId as request code keeps the PendingIntents of different notifyIds apart, so
            // updating one notice does not cancel another's tap action.
            PendingIntent activity = PendingIntent.getActivity(AppContext.context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // setContent replaces the standard layout, which is why no content title or text is
            // set here. This path does not touch the "N_A_E" flag.
            builder.setContent(content).setContentIntent(activity).setTicker(ticker).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                if (notification == null) {
                    return;
                }
                try {
                    notificationManager.notify(notifyId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes ready-made PendingIntents and an already-converted Bitmap, so the caller controls
     * request codes and flags. Returns without posting when the bitmap or the content
     * PendingIntent is null.
     */
    public static void showInstallAppNoticeWithDelete(int notifyId, CharSequence ticker, CharSequence title, CharSequence desc, Bitmap drawable, CharSequence btnName, PendingIntent activity, PendingIntent pendingIntent) {
        if (drawable != null && activity != null) {
            // Posts on "CHANEL_ACTIVITY_AND_WELFARE", unlike showInstallAppNotice, which uses the
            // data-change channel with the same layout.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_ACTIVITY_AND_WELFARE");
            int color = new NotificationColorHelper().getNotificationColor();
            RemoteViews content = new RemoteViews(AppContext.context.getPackageName(), R.layout.item_notic_install_app_for_notification);
            if (!TextUtils.isEmpty(title)) {
                content.setTextViewText(R.id.notic_install_app_title, title);
                content.setTextColor(R.id.notic_install_app_title, color);
            }
            if (!TextUtils.isEmpty(desc)) {
                content.setTextViewText(R.id.notic_install_app_desc, desc);
                content.setTextColor(R.id.notic_install_app_desc, color);
            }
            if (!TextUtils.isEmpty(btnName)) {
                content.setTextViewText(R.id.notic_install_app_btn, btnName);
            }
            content.setImageViewBitmap(R.id.notic_install_app_img, drawable);
            Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            builder.setContent(content).setContentIntent(activity).setTicker(ticker).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
            // The delete intent is optional; it fires when the user swipes the notice away, and a
            // null value leaves none set.
            if (pendingIntent != null){
                builder.setDeleteIntent(pendingIntent);
            }
            NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                if (notification == null) {
                    return;
                }
                try {
                    notificationManager.notify(notifyId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as showInstallAppNoticeWithDelete with no delete intent.
     */
    public static void showInstallAppNoticeSimple(int notifyId, CharSequence ticker, CharSequence title, CharSequence desc, Bitmap drawable, CharSequence btnName, PendingIntent activity) {
        showInstallAppNoticeWithDelete(notifyId, ticker, title, desc,drawable,btnName,activity, null);
    }

    /**
     * Renders the drawable at its intrinsic size. For example, a 96×96 icon that is not OPAQUE
     * yields a 96×96 ARGB_8888 bitmap, while an opaque one uses RGB_565 at half the bytes per
     * pixel. Bitmap.createBitmap throws when either size is zero or negative, as with a drawable
     * that has no intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds is required before draw; without it the drawable would paint into its previous
        // or empty bounds instead of the full bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The action string keeps intents for different notice kinds apart when the system matches
     * PendingIntents, since extras are not compared. NoticeReceiver reads the activity class from
     * "ACTIVITY" and the byte from "TYPE".
     */
    private static Intent createNoticeIntent(String from, Class<? extends Activity> cls, byte b) {
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction(from);
        intent.putExtra("ACTIVITY", cls);
        intent.putExtra("TYPE", b);
        return intent;
    }

    /**
     * i, i2 and i3 are resource IDs for ticker, title and text. Catching Throwable also covers
     * Resources.NotFoundException from a bad ID, so a wrong ID just drops the notice.
     */
    private static void showNoticeFromResources(int i, int i2, int i3, Class<? extends Activity> cls, byte b) {
        Resources resources = AppContext.context.getResources();
        try {
            showActivityNotice(resources.getText(i), resources.getText(i2), resources.getText(i3), cls, b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the tap target to the home activity class chosen by MiuiJumpUtil; b still goes to
     * NoticeReceiver as "TYPE".
     */
    static void showTypedNotice(CharSequence ticker, CharSequence title, CharSequence text, byte b) {
        showActivityNotice(ticker, title, text, MiuiJumpUtil.getHomeActivityClass(), b);
    }

    /**
     * str is a file path for the large icon; pushSeqid is used only when b is 3.
     */
    static void sendTypedNotice(CharSequence ticker, CharSequence title, CharSequence text, String str, Intent intent, byte b, int pushSeqid) {
        Bitmap bitmap;
        PendingIntent activity;
        FileLog.logDebug("MyNotification", "sendNotice():type = " + b);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_IMPORTANCE");
        // For b == 3 the caller's intent is nested inside a broadcast to NoticeReceiver together
        // with "SEQID", so the receiver handles the tap first. For every other type the intent is
        // launched as an activity directly.
        if (b == 3) {
            FileLog.logInfo("MyNotification", "INotificationType.TYPE_PUSH");
            Intent intent2 = new Intent(AppContext.context, NoticeReceiver.class);
            intent2.setAction("ACTION_PUSH");
            intent2.putExtra("SEQID", pushSeqid);
            intent2.putExtra("INTENT", intent);
            intent2.putExtra("TYPE", b);
            activity = PendingIntent.getBroadcast(AppContext.context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            activity = PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // The icon falls back to the app icon both when no path is given and when decodeFile
        // returns null, for example for a missing or unreadable file.
        if (TextUtils.isEmpty(str)) {
            bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        } else {
            bitmap = BitmapFactory.decodeFile(str);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            }
        }
        builder.setContentIntent(activity).setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(bitmap).setAutoCancel(true);
        SharedPrefsSettings.getInstance().putBoolean("N_A_E", true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                // b == 5 posts under 4114 and all other types under 4116. Neither is 4113, so
                // these notices survive cancelNotice, and a new one replaces only the earlier one
                // of the same ID.
                if (b == 5) {
                    FileLog.logInfo("MyNotification", "TYPE_UPLOAD_PHOTO_NOTIFICATION");
                    notificationManager.notify(4114, build);
                } else {
                    notificationManager.notify(4116, build);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource-ID version of showTypedNotice; resource lookup failures are swallowed by
     * showNoticeFromResources.
     */
    static void showTypedNoticeFromResources(int i, int i2, int i3, byte b) {
        showNoticeFromResources(i, i2, i3, MiuiJumpUtil.getHomeActivityClass(), b);
    }

    /**
     * Cancels only ID 4113. Notices under 4114, 4115, 4116, 1992 or a caller-chosen notifyId stay
     * shown.
     */
    public static void cancelNotice() {
        try {
            NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(4113);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * birthdayData must be non-null, since its fields build the title. The object rides in the
     * intent as an extra for BirthdayDisplayActivity, reached through NoticeReceiver with TYPE 9.
     */
    static void showBirthdayNotice(BirthdayData birthdayData) {
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction("ACTION_BIRTHDAY");
        intent.putExtra("ACTIVITY", BirthdayDisplayActivity.class);
        intent.putExtra("BirthdayData", birthdayData);
        intent.putExtra("TYPE", (byte) 9);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        // The title joins the formatted date, the entry's content and a fixed suffix. No large
        // icon is set, and the "N_A_E" flag is not written on this path.
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setTicker("生日提醒").setContentTitle(BirthdayDateFormatter.formatDate(birthdayData.calendar, birthdayData.month, birthdayData.day) + birthdayData.content + "生日").setContentText("点击查看").setSmallIcon(R.drawable.icon_notification_common).setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                // The usage count is reported before notify, so it is counted even if the post
                // then throws.
                SoftUseUploadController.reportCount(32784, false);
                notificationManager.notify(4113, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示通知推送
     */
    static void showGeneralNotification(@NonNull GeneralNotification notification) {
        FileLog.logInfo("MyNotification", "showGeneralNotication");
        // Count 32987 is reported on every call. 33065 is added only when PermissionUtil2 reports
        // that notifications are allowed; the check logs and counts but does not stop the post.
        SoftUseUploadController.reportCount(32987, false);
        if (PermissionUtil2.checkPermissionOfNotification()) {
            FileLog.logInfo("MyNotification", "showGeneralNotication() can show notification");
            SoftUseUploadController.reportCount(33065, false);
        }
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction("ACTION_GENERAL_NOTIFICATION");
        // The whole GeneralNotification is stored under an extra key equal to the action name, and
        // no "TYPE" extra is set.
        intent.putExtra("ACTION_GENERAL_NOTIFICATION", notification);
        Bitmap bitmap;
        // Same icon fallback as sendTypedNotice: app icon when iconLocalPath is empty or its file
        // cannot be decoded.
        if (TextUtils.isEmpty(notification.iconLocalPath)) {
            bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        } else {
            bitmap = BitmapFactory.decodeFile(notification.iconLocalPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_IMPORTANCE");
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setTicker(notification.title)
                .setContentTitle(notification.title)
                .setContentText(notification.subtitle)
                .setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(bitmap)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification build = builder.build();
            if (build == null) {
                return;
            }
            try {
                // Uses its own ID 4115, so a general notification replaces only an earlier one and
                // is not removed by cancelNotice.
                notificationManager.notify(4115, build);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without posting when the drawable or intent is null. Only title and image are set,
     * so the layout's description and button keep their defaults.
     */
    public static void showAppCompletionNotice(CharSequence ticker, CharSequence title,  Drawable drawable, Intent intent) {
        if (drawable != null && intent != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_ACTIVITY_AND_WELFARE");
            int color = new NotificationColorHelper().getNotificationColor();
            RemoteViews content = new RemoteViews(AppContext.context.getPackageName(), R.layout.item_notic_install_app_for_notification);
            if (!TextUtils.isEmpty(title)) {
                content.setTextViewText(R.id.notic_install_app_title, title);
                content.setTextColor(R.id.notic_install_app_title, color);
            }
            content.setImageViewBitmap(R.id.notic_install_app_img, drawableToBitmap(drawable));
            Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            // Request code 0 with FLAG_CANCEL_CURRENT: a second completion notice cancels the
            // first's PendingIntent, and with the fixed ID 1992 the notice itself is replaced too.
            PendingIntent activity = PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContent(content).setContentIntent(activity).setTicker(ticker).setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                if (notification == null) {
                    return;
                }
                try {
                    notificationManager.notify(1992, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //进度通知，点击进入下载中心
    public static void showDownloadProgressNotice(String title, String currentSpeed, int notifyId) {

        // Taps go through NoticeReceiver with a model name for the page to open rather than an
        // activity class.
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction("ACTION_NATIVE");
        //进入页面的 model name
        intent.putExtra("ACTION_NATIVE_MODEL", "download_center");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        int color = new NotificationColorHelper().getNotificationColor();
        RemoteViews content = new RemoteViews(AppContext.context.getPackageName(), R.layout.item_notic_sales_progress);
        if (!TextUtils.isEmpty(title)) {
            content.setTextViewText(R.id.notic_install_app_title, title);
            content.setTextColor(R.id.notic_install_app_title, color);
        }
        if (!TextUtils.isEmpty(currentSpeed)) {
            content.setTextViewText(R.id.notic_install_app_desc, currentSpeed);
            content.setTextColor(R.id.notic_install_app_desc, color);
        }
        // The image is set from a resource ID instead of a bitmap, so no drawable is converted
        // here.
        content.setImageViewResource(R.id.notic_install_app_img, R.drawable.icon);
        Bitmap decodeResource = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        // FLAG_UPDATE_CURRENT, unlike the other methods, keeps the existing PendingIntent and
        // refreshes its extras, which suits repeated progress updates that share this Intent.
        PendingIntent activity = PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContent(content).setContentIntent(activity).setTicker("换机进度提示").setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(decodeResource).setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification notification = builder.build();
            if (notification == null) {
                return;
            }
            try {
                // Reposting with the same notifyId updates the progress notice in place rather
                // than adding a new one.
                notificationManager.notify(notifyId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
