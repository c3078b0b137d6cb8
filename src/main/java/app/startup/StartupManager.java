/*
 * Runs the app's startup work as a fixed set of Runnable tasks, split between the main thread and
 * a background executor. runStartupTasks builds both lists, posts every main task to the main
 * looper in list order, then hands each background task to BackgroundExecutor. Posted tasks run
 * one after another on later turns of the main loop. The order and threading of background tasks
 * are left to the executor.
 */
package app.startup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import executor.BackgroundExecutor;
import app.startup.task.AccessReportTask;
import app.startup.task.AdTask;
import app.startup.task.AdaptiveCoreTask;
import app.startup.task.CacheCleanTask;
import app.startup.task.ContactChangeRefreshTask;
import app.startup.task.DebugTipTask;
import app.startup.task.DownloadCenterRedDotTask;
import app.startup.task.DownloadStatsTask;
import app.startup.task.PelbeRenTask;
import app.startup.task.ExtraInitTask;
import app.startup.task.FirstLaunchTimeTask;
import app.startup.task.GalleryCheckTask;
import app.startup.task.KjInitTask;
import app.startup.task.NotificationBarStatTask;
import app.startup.task.NotificationStatTask;
import app.startup.task.PermissionGuidanceTask;
import app.startup.task.PrivacyAllowedTask;
import app.startup.task.QrInitTask;
import app.startup.task.ServiceWarmupTask;
import app.startup.task.ShutdownFlagTask;
import app.startup.task.SoftUpdateCheckTask;
import app.startup.task.ObterelInstallTask;
import app.startup.task.StartReceiverTask;
import app.startup.task.TasksInitTask;
import app.startup.task.WeChatRegisterTask;

public class StartupManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile StartupManager instance;
    /**
     * Bound to the main looper whatever thread first calls getInstance, so posted tasks run on the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the two tasks that need the activity keep it, each through a WeakReference, so pending
     * work does not hold a destroyed activity.
     */
    public void runStartupTasks(Activity activity) {
        ArrayList<Runnable> mainTasks = new ArrayList<Runnable>(20);
        mainTasks.add(new QrInitTask());
        mainTasks.add(new FirstLaunchTimeTask());
        mainTasks.add(new CacheCleanTask());
        mainTasks.add(new KjInitTask());
        mainTasks.add(new ShutdownFlagTask());
        mainTasks.add(new DebugTipTask());
        mainTasks.add(new NotificationStatTask());
        mainTasks.add(new NotificationBarStatTask());
        mainTasks.add(new PermissionGuidanceTask());
        mainTasks.add(new AdTask());
        mainTasks.add(new DownloadStatsTask());
        mainTasks.add(new PelbeRenTask());
        mainTasks.add(new ServiceWarmupTask());
        mainTasks.add(new SoftUpdateCheckTask(activity));
        mainTasks.add(new ObterelInstallTask(activity));
        mainTasks.add(new GalleryCheckTask());
        mainTasks.add(new AccessReportTask());
        mainTasks.add(new StartReceiverTask());
        mainTasks.add(new DownloadCenterRedDotTask());

        ArrayList<Runnable> backgroundTasks = new ArrayList<Runnable>(5);
        backgroundTasks.add(new ExtraInitTask());
        backgroundTasks.add(new ContactChangeRefreshTask());
        backgroundTasks.add(new AdaptiveCoreTask());
        backgroundTasks.add(new WeChatRegisterTask());
        backgroundTasks.add(new PrivacyAllowedTask());
        backgroundTasks.add(new TasksInitTask());
        // When called on the main thread, no posted task can start before this method returns, so
        // background tasks may begin first.
        for (Runnable task : mainTasks) {
            postToMain(task);
        }
        for (Runnable task : backgroundTasks) {
            runInBackground(task);
        }
    }

    /**
     * Tasks posted in sequence run in that sequence.
     */
    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public void runInBackground(Runnable task) {
        BackgroundExecutor.getInstance().execute(task);
    }
}
