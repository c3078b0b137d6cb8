/*
 * Posts push notifications and keeps notification inflation crashes from taking down the main
 * thread. The single instance must get init before show: init stores the context and
 * NotificationManager, creates the high-importance channel on Android O and later, and installs
 * CrashHookCallback on the main thread's internal Handler. show turns a NotificationBundle into a
 * Notification with up to three buttons and a large icon, then posts it through
 * notifyNotification, which hands posting errors to the PushCore crash handler.
 */
package app.pushstatus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import permission.PermissionService;
import service.ServiceLocator;

import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.common.PushCore;

import java.lang.reflect.Field;

public class NotificationHelper {
    /**
     * Both fields are set by init, which must run before show or notifyNotification.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private NotificationManager notificationManager;

    private NotificationHelper() {

    }

    /**
     * The holder's constant is built when HelperHolder is first loaded, so the instance is created
     * lazily and once, with thread safety from class initialization.
     */
    public static NotificationHelper getInstance() {
        return HelperHolder.instance;
    }

    public void init(Context context) {
        // The manager must be set before createChannel, which uses it. A second init replaces the
        // context and installs a new hook callback over the previous one.
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("push_core_sdk_nt_channel", "Push\u6d88\u606f",
                    NotificationManager.IMPORTANCE_HIGH);
        }
        installCrashHook();
    }

    /**
     * Returns false for a null bundle, a missing notification permission (8), or an exception from
     * build(). Errors from posting are handled inside notifyNotification and still return true. Title, text,
     * intent and buttons are set only when smallIcon > 0.
     */
    public boolean show(NotificationBundle bundle) {
        if (bundle == null) {
            return false;
        }
        // Type 8 is the notification permission; 0 means granted.
        PermissionService config = ServiceLocator.get(PermissionService.class);
        int mNMSwitch = config.checkPermission(8);
        if (mNMSwitch != 0) {
            return false;
        }

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one created in init.
            builder = new Notification.Builder(context, "push_core_sdk_nt_channel");
        } else {
            builder = new Notification.Builder(context);
        }
        if (bundle.smallIcon > 0) {
            builder.setSmallIcon(bundle.smallIcon)
                    .setContentTitle(bundle.title)
                    .setContentText(bundle.text)
                    .setContentIntent(bundle.contentIntent)
                    .setOngoing(false)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= 17) {
                builder.setShowWhen(true);
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // Each button reuses smallIcon and takes its key as the label; addActionButton skips
            // one whose intent is null or key empty, so zero to three buttons are added, in
            // delete, full-screen, action order.
            addActionButton(bundle.smallIcon, bundle.deleteIntentKey, bundle.deleteIntent, builder);
            addActionButton(bundle.smallIcon, bundle.fullScreenIntentKey, bundle.fullScreenIntent, builder);
            addActionButton(bundle.smallIcon, bundle.actionIntentKey, bundle.actionIntent, builder);
        }

        // bundle.flags is passed to decodeResource as a drawable resource id; only when it is zero
        // or less is contentIntentKey loaded through the PushCore image loader at 105 by 105.
        if (bundle.flags > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bundle.flags));
        } else if (!TextUtils.isEmpty(bundle.contentIntentKey)) {
            Bitmap bmp = PushCore.getImageLoader().loadBitmap(bundle.contentIntentKey, 105, 105);
            // A recycled bitmap can't be drawn, so no large icon is set from it.
            if (bmp != null && !bmp.isRecycled()) {
                builder.setLargeIcon(bmp);
            }
        }

        try {
            // Notification.Builder.build() exists from API 16; older releases use
            // getNotification(). The catch covers building only, since notifyNotification catches
            // its own errors.
            if (Build.VERSION.SDK_INT < 16) {
                notifyNotification(bundle.notificationId, builder.getNotification());
            } else {
                Notification notification = builder.build();
                notifyNotification(bundle.notificationId, notification);
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    private void addActionButton(int icon, String key, PendingIntent action, Notification.Builder builder) {
        // Below API 16 no button is added. API 16 to 19 uses the icon, title, intent overload of
        // addAction; from 20 on a Notification.Action is built.
        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT < 20) {
                if (action != null && !TextUtils.isEmpty(key)) {
                    builder.addAction(icon, key, action);
                }
            } else {
                if (action != null && !TextUtils.isEmpty(key)) {
                    builder.addAction(new Notification.Action(icon, key, action));
                }
            }
        }
    }

    protected void notifyNotification(int id, Notification notification) {
        try {
            // Any Throwable from notify is reported to the PushCore crash handler and swallowed,
            // so show still returns true after a failed post.
            notificationManager.notify(id, notification);
        } catch (Throwable throwable) {
            PushCore.getCrashHandler().onCrash(new Thread(), throwable, null, null);
        }
    }

    @TargetApi(26)
    private void createChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        notificationManager.createNotificationChannel(channel);
    }

    // 给主线程Handler挂上回调，拦截SCHEDULE_CRASH消息
    private static void installCrashHook() {
        // Reflection reads ActivityThread's static sCurrentActivityThread, then its mH Handler,
        // and sets Handler.mCallback. Handler.dispatchMessage calls mCallback first and skips
        // handleMessage when it returns true. Any existing callback is replaced, not chained. If a
        // lookup fails, the stack trace is printed and init goes on without the hook.
        try {
            @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field activityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(null);
            Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler originalHandler = (Handler) mHField.get(activityThread);
            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            mCallbackField.set(originalHandler, new CrashHookCallback(originalHandler));

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static class CrashHookCallback implements Handler.Callback {
        Handler originalHandler;
        /**
         * Static, so each new CrashHookCallback overwrites the value read by the one before; it
         * comes from the public static field ActivityThread$H.SCHEDULE_CRASH and keeps its prior
         * value if the lookup throws.
         */
        private static int scheduleCrashCode;

        @SuppressLint("PrivateApi")
        public CrashHookCallback(Handler originalHandler) {
            this.originalHandler = originalHandler;
            try {
                @SuppressLint("PrivateApi") Class<?> ah0ActivityThread =
                        Class.forName("android.app.ActivityThread$H");
                scheduleCrashCode = ah0ActivityThread.getField("SCHEDULE_CRASH").getInt(null);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only SCHEDULE_CRASH messages are taken over; every other message returns false, so
            // Handler runs its own handleMessage as usual.
            if (msg.what == scheduleCrashCode) {
                if (msg.obj instanceof String) {
                    // When the crash text names a RemoteViews or contentViews inflation failure,
                    // the crash is reported and msg.what is set to 200, so the message no longer
                    // carries the SCHEDULE_CRASH code when the original Handler sees it.
                    if (((String) msg.obj).contains("Couldn't expand RemoteViews")
                            || ((String) msg.obj).contains("Couldn't inflate contentViews")) {
                        PushCore.getCrashHandler().onCrash(new Thread(),
                                new Exception("notificationException"), "notification exception : " + msg.obj, null);
                        msg.what = 200;
                    }
                }
                try {
                    // The original Handler is called directly with the possibly rewritten message;
                    // anything it throws is reported instead of reaching the main looper.
                    originalHandler.handleMessage(msg);
                } catch (Throwable ignore) {
                    PushCore.getCrashHandler().onCrash(new Thread(),
                            new Exception(), "catched exception : " + msg.obj, null);
                }
                // 不在执行后续流程
                return true;
            }
            return false;
        }
    }

    private interface HelperHolder {
        NotificationHelper instance = new NotificationHelper();
    }
}
