/*
 * Keeps one ongoing notification whose rows come from three tasks (SMS cleanup, file check, app
 * update), and asks the user to turn the feature on. setupRefreshAlarm starts a repeating
 * background schedule for the tasks. When a task reports new data through the shared TaskListener,
 * a delayed message reaches RefreshHandler, which calls setupNotification. setupNotification
 * rebuilds every row and posts notification 4117 only if a row changed or the refresh was forced.
 * requestPermission gates the feature on the "K_P_N_E" setting and the notification permission,
 * showing at most one prompt per scenario per day unless forced.
 */
package app.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permanentntf.ui.PermanentNtfEntry;
import com.tencent.belnonor.apps.permanentntf.ui.PermanentRemoteView;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.DateUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.notification.task.AppUpdateTask;
import app.notification.task.FileCheckTask;
import app.notification.task.NotificationTask;
import app.notification.task.SmsCleanTask;
import app.notification.task.TaskListener;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class NotificationController {

    /**
     * Receives true when the feature may be shown, and false when the user declined, was already
     * prompted today, or denied the permission.
     */
    public interface ResultCallback {
        void onResult(boolean res);
    }

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile NotificationController instance;

    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    /**
     * Any broadcast with the setup action triggers a forced refresh, so other components can ask
     * for a redraw without holding this controller.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.tencent.belnonor.notification.setup")) {
                NotificationController.getInstance().requestRefresh();
            }
        }
    };

    private PermanentRemoteView remoteView;
    private RefreshHandler handler = new RefreshHandler();

    /**
     * Set in the constructor in the order SMS, file, app update; this is both the row order in the
     * notification and the order in which the schedule is set up.
     */
    private List<NotificationTask> tasks;
    /**
     * Holds the last entry built for each task, so setupNotification can tell whether anything
     * changed since the previous post.
     */
    private Map<NotificationTask, PermanentNtfEntry> notificationItems = new HashMap<>();

    /**
     * Drops any pending refresh message and queues a forced one (obj true) at once, so the
     * notification is reposted even when no row changed. It also starts the task schedule, which
     * only takes effect on the first call.
     */
    public void requestRefresh() {
        handler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = true;
        handler.sendMessage(msg);
        setupRefreshAlarm();
    }

    /**
     * Set after the first setupRefreshAlarm, so later calls do not start a second self-repeating
     * chain for each task.
     */
    private boolean alarmScheduled = false;

    private NotificationController() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.belnonor.notification.setup");
        // Uses the application context, so the registration is not tied to any activity.
        AppContext.context.registerReceiver(refreshReceiver, filter);

        remoteView = new PermanentRemoteView();
        TaskListener listener = new TaskListener() {
            @Override
            public void onDataUpdate(NotificationTask which) {
                FileLog.logInfo(NotificationController.this.toString(), "onDataUpdate " + which);
                if (!handler.hasMessages(1)) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = false;
                    handler.sendMessageDelayed(msg, 5000);
                }
            }
        };

        tasks = new ArrayList<>();
        tasks.add(new SmsCleanTask(listener));
        tasks.add(new FileCheckTask(listener));
        tasks.add(new AppUpdateTask(listener));
    }

    /**
     * Convenience form that is neither forced nor limited to the permission-only case.
     */
    public void requestPermission(Activity activity, int from, ResultCallback callback) {
        requestPermission(activity, false, false, from, callback);
    }

    public void requestPermission(final Activity activity,
                                  boolean force,
                                  boolean onlyNtf,
                                  int from,
                                  final ResultCallback callback) {
        // The feature setting counts as on when it was never stored.
        boolean toolOn = SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true);
        boolean permissionGranted = PermissionChecker.checkPermission("NOTIFICATION");
        // Nothing needs asking when the feature is on and either the permission is granted or the
        // caller does not need it; with onlyNtf false, an enabled feature is enough.
        if (toolOn && (permissionGranted || !onlyNtf)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // 分场景获取历史提醒时间
        String lastTimePrefKey = "";
        switch (from) {
            case 2:
                lastTimePrefKey = "K_L_T_T_P_N_A";
                break;
            case 3:
                lastTimePrefKey = "K_L_T_T_P_N_S";
                break;
            default:
                break;
        }
        // Scenarios other than 2 and 3 have no key, so no stored time is read here and none is
        // written below.
        long lastTimeToPrompt = 0;
        if (!TextUtils.isEmpty(lastTimePrefKey)) {
            lastTimeToPrompt = SharedPrefsSettings.getInstance().getLong(lastTimePrefKey, 0);
        }
        // Allows at most one prompt per scenario per calendar day unless force is set; a skipped
        // prompt reports false.
        if (!force && DateUtil.isSameDay(System.currentTimeMillis(), lastTimeToPrompt)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Stamped before the dialog appears, so dismissing or declining still uses up today's
        // prompt.
        if (!TextUtils.isEmpty(lastTimePrefKey)) {
            SharedPrefsSettings.getInstance().putLong(lastTimePrefKey, System.currentTimeMillis());
        }

        // This dialog asks to turn the feature on. Confirming stores the setting, forces a redraw
        // and then requests notification permission, whose outcome goes to the callback.
        if (!toolOn) {
            // Perm Ntf off
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,
                    NotificationController.class);
            builder.setMessage("温馨提示")
                    .setSecondaryMessage("是否开启该功能的通知栏快捷方式？")
                    .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The setting is stored before requestRefresh, so setupNotification
                            // does not return early on its feature-off check.
                            SharedPrefsSettings.getInstance().putBoolean("K_P_N_E", true);
                            requestRefresh();
                            PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                                    .permissions("NOTIFICATION")
                                    .with(activity)
                                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                                        @Override
                                        public void onAllowed() {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> list) {
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                        }
                                    }).build();
                            request.request();

                            dialog.dismiss();
                        }
                    }).setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
            builder.create(2).show();
        } else if (onlyNtf) {
            // Perm Ntf on && permission not granted
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,
                    NotificationController.class);
            // Reached when the feature is on but the notification permission is missing and the
            // caller needs it; confirming only requests the permission.
            builder.setMessage("温馨提示").setSecondaryMessage("开启快捷功能需要通知栏权限，请允许同步助手开启通知权限。")
                    .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                                    .permissions("NOTIFICATION")
                                    .with(activity)
                                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                                        @Override
                                        public void onAllowed() {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> list) {
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                        }
                                    }).build();
                            request.request();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
            builder.create(2).show();
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Removes the notification by the same id that setupNotification posts. The cached entries are
     * kept, so the next unforced refresh reposts only if some row has changed.
     */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) AppContext.context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(4117);
    }

    /**
     * transNtfData true forces a repost even when no row changed.
     */
    private void setupNotification(boolean transNtfData) {
        // Returns without posting below Android 5.0 (API 21), when the feature is off, or without
        // notification permission; the cached entries stay untouched in these cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (!SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true)) {
            return;
        }

        if (!PermissionChecker.checkPermission("NOTIFICATION")) {
            return;
        }

        FileLog.logInfo(this.toString(), "setupNotification");

        List<PermanentNtfEntry> entries = new ArrayList<>();
        boolean diff = false;
        // Every task's item is rebuilt and cached under the class lock, even when the result is
        // discarded below. diff is set if any item is not equal to its cached one; on the first
        // build there is no cached item, which counts as a change.
        synchronized (NotificationController.class) {
            for (NotificationTask task : tasks) {
                PermanentNtfEntry item = task.buildItem();
                entries.add(item);

                PermanentNtfEntry lastItem = notificationItems.get(task);
                if (!item.equals(lastItem)) {
                    diff = true;
                }
                notificationItems.put(task, item);
            }
        }

        // Example: a coalesced task update where all three rows equal the cache stops here, while
        // a requestRefresh with the same rows still reposts.
        if (!diff && !transNtfData) {
            FileLog.logError(this.toString(), "not different, abort");
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context,
                "CHANEL_DATA_CHANGE_REMINDER");
        // The shared remote view is refilled in task order before it is attached as the custom
        // content.
        remoteView.updateEntries(entries);

        builder.setContent(remoteView).setSmallIcon(R.drawable.icon_notification_common);
        Notification notification = builder.build();
        // The ongoing flag stops the user from swiping the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager manager = (NotificationManager) AppContext.context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        SoftUseUploadController.reportCount(37860, false);
        // Uses the same id each time, so each post replaces the previous notification rather than
        // adding another.
        manager.notify(4117, notification);
    }

    /**
     * Places each task's first run at its last run time plus the interval, then doUpdate keeps it
     * repeating. Example: a task last run 3 hours ago with the 4-hour interval is delayed
     * 3,600,000 ms; one whose last run is more than 4 hours back runs at once.
     */
    private synchronized void setupRefreshAlarm() {
        FileLog.logInfo(this.toString(), "setupRefreshAlarm");
        if (alarmScheduled) {
            return;
        }
        for (final NotificationTask task : tasks) {
            long interval = task.getIntervalMillis();
            long lastTime = task.getLastRunTime();
            long now = System.currentTimeMillis();
            long expectedRunTime = lastTime + interval;
            if (now > expectedRunTime) {
                doUpdate(task);
            } else {
                // When the stored time is not in the future, the delay is at most the 14,400,000
                // ms interval, which fits the int cast.
                BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doUpdate(task);
                    }
                }, (int) (expectedRunTime - now));
            }
        }
        alarmScheduled = true;
    }

    /**
     * The task's own work is skipped while the feature is off, but the next call is rescheduled
     * one interval later either way. The chain therefore keeps going and resumes working once the
     * setting is turned back on.
     */
    private void doUpdate(final NotificationTask task) {
        FileLog.logInfo(this.toString(), "doUpdate " + task);
        if (SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true)) {
            task.execute();
        }
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                doUpdate(task);
            }
        }, (int) task.getIntervalMillis());
    }

    /**
     * Handles only message code 1. Its obj is the Boolean force flag, set to true by
     * requestRefresh and to false by task updates.
     */
    private static class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                boolean transNtfData = (Boolean) msg.obj;
                NotificationController.getInstance().setupNotification(transNtfData);
            }
        }
    }
}
