/*
 * Downloads an application update APK through the shared DownloadCenter and mirrors its state in
 * one status-bar notification with id 2. run2 posts a start notification and queues the download.
 * The listener filters callbacks by this task's key and posts messages to the Handler, which on
 * its own thread draws progress, reports completion or failure, or shows a paused notification.
 * Progress, the notification builder and the failed and paused flags are static, so every instance
 * shares them along with notification 2. Cancelling removes the listener, pauses the download and
 * shows a tap-to-continue notification that carries the download details as extras.
 */
package com.tencent.qqpim.service.background.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener2;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.obterel.download.exception.InstallException;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.service.background.model.DownloadTaskInfo;
import com.tencent.qqpim.ui.components.UpdateNotification;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoftwareUpdateTask extends BackgroundTask {
    private NotificationManager notificationManager = null;
    private long downloadedSize = 0;
    private String buildNo = null;
    private String url = null;
    private String versionIntString = null;
    private SoftItem2 downloadItem = null;
    /**
     * Last progress percentage drawn; static, so shared across instances, and reset to 0 by
     * startDownload, downLoadFinish and showFailedNotification.
     */
    private static int progress = 0;
    /**
     * Relative folder appended to the internal files directory when the storage check throws.
     */
    private static final String apkDirectory = "belnonor" + File.separator + "apks";
    /**
     * Created by the first constructor call and then reused, so anything set for one notification
     * stays on it until overwritten, such as the icons set in showStartNotification.
     */
    private static NotificationCompat.Builder builder = null;
    /**
     * Set only by showFailedNotification; while true, showProgress ignores updates and
     * showFailedNotification returns at once.
     */
    private static boolean failed = false;
    /**
     * Set by showPausedNotification and cleared by startDownload and showFailedNotification; while
     * true, progress updates are not drawn.
     */
    private static boolean paused = false;
    private String version = null;
    private boolean autoDownload = false;
    /**
     * True from run2 until the listener sees complete, error or cancel for this key, and
     * isRepeatable returns it; error and cancel clear it only when notifications are enabled.
     */
    private boolean running = false;
    
    private boolean silentMode = true;

    /**
     * DownloadTaskInfo fields are reused for other meanings: createdTime becomes both the
     * downloaded size and the total size, fileName the version, savePath the build number, md5
     * versionIntString, and autoRetry silentMode. The task key is built from savePath, so savePath
     * "1234" gives "belnonor_1234.apk".
     */
    public SoftwareUpdateTask(DownloadTaskInfo downloadTaskInfo) {
        super();
        
        Logger.i("SoftwareUpdateTask", "SoftwareUpdateTask()");
        downloadedSize = downloadTaskInfo.createdTime;
        version = downloadTaskInfo.fileName;
        buildNo = downloadTaskInfo.savePath;
        url = downloadTaskInfo.url;
        versionIntString = downloadTaskInfo.md5;
        downloadItem = new SoftItem2();
        downloadItem.url = downloadTaskInfo.url;
        downloadItem.showNotification = false;
        downloadItem.totalSize = downloadTaskInfo.createdTime;
        downloadItem.taskKey = "belnonor_" + downloadTaskInfo.savePath + ".apk";
        downloadItem.priority = 2;
        downloadItem.showNotification = false;
        downloadItem.resumable = false;
        
        silentMode = downloadTaskInfo.autoRetry;

        if (builder == null) {
            builder = new NotificationCompat.Builder(ContextHolder.context);
        }
        notificationManager = (NotificationManager) ContextHolder.context.getSystemService(ContextHolder.context.NOTIFICATION_SERVICE);
        
    }
    
    /**
     * When false, no start, progress or paused notification is shown, and the listener ignores
     * error and cancel callbacks; the completion notification depends on completionNotifyEnabled
     * instead.
     */
    private boolean notificationEnabled = true;
    private boolean completionNotifyEnabled = true;
    
    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setCompletionNotifyEnabled(boolean completionNotifyEnabled) {
        this.completionNotifyEnabled = completionNotifyEnabled;
    }
    
    /**
     * Two tasks are equal when their download URLs match; this task's url must be non-null or the
     * comparison throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        Logger.i("SoftwareUpdateTask", "equals");
        if (!(obj instanceof SoftwareUpdateTask)) {
            return false;
        }
        SoftwareUpdateTask task = (SoftwareUpdateTask) obj;
        return this.url.equals(task.url);
    }
    

    /**
     * Puts the build number, URL, size, version and version string on a broadcast intent, plus
     * fromUpdateNotification set to true, for the pause and continue notifications.
     */
    private Intent attachExtras(Intent intent) {
        intent.putExtra("buildNo", buildNo);
        intent.putExtra("url", url);
        intent.putExtra("downLoadSize", downloadedSize);
        intent.putExtra("version", version);
        intent.putExtra("versionIntString", versionIntString);

        intent.putExtra("fromUpdateNotification", true);
        return intent;
    }

    /**
     * Pauses this key in the download center even when notifications are off. Then, if they are
     * enabled, it replaces notification 2 with a tap-to-continue notification whose content intent
     * broadcasts the continue action with the download details. Setting paused stops later
     * progress messages from overwriting it.
     */
    private void showPausedNotification() {
        if(downloadManager != null) {
            ArrayList<String> taskKeys = new ArrayList<String>();
            taskKeys.add(downloadItem.taskKey);
            downloadManager.pauseTasks(downloadListener, taskKeys);
        }
        
        if (!notificationEnabled) {
            return;
        }
        
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ContextHolder.context.getSystemService(ContextHolder.context.NOTIFICATION_SERVICE);
        }

        paused = true;
        // Cancelling first makes the paused notification be posted anew rather than updated in
        // place.
        notificationManager.cancel(2);
        builder.setContentIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, attachExtras(new Intent("com.tencent.qqpim.notification.continue")), 0))
                .setDeleteIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                .setContentTitle(ContextHolder.context.getString(R.string.str_click_to_continue_download))
                .setTicker(ContextHolder.context.getString(R.string.str_topbar_pause_download));
        // A failure to post the notification is printed and ignored, as in the other notify calls
        // below.
        try {
            notificationManager.notify(2, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the start notification, whose tap broadcasts the pause action with the download
     * details, then starts the download whether or not the notification was shown.
     */
    private void showStartNotification() {
        notificationManager = (NotificationManager) ContextHolder.context.getSystemService(ContextHolder.context.NOTIFICATION_SERVICE);
        Bitmap LargeBmp = BitmapFactory.decodeResource(ContextHolder.context.getResources(), R.drawable.icon);
        PendingIntent contentIntent = PendingIntent.getBroadcast(ContextHolder.context, 0, attachExtras(new Intent("com.tencent.qqpim.notification.pause")), 0);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0);
        builder.setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setContentTitle(ContextHolder.context.getString(R.string.str_topbar_begin_downloading))
                .setContentText(ContextHolder.context.getString(R.string.str_update_download))
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(LargeBmp)
                .setTicker(ContextHolder.context.getString(R.string.str_topbar_begin_downloading));
                
        if (this.notificationEnabled) {
            try {
                notificationManager.notify(2, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        failed = false;
        startDownload();
    }

    /**
     * Receives callbacks from the download center, which can report other tasks too, so each
     * handler compares taskKey with this task's key. Notification work is handed to the Handler
     * rather than done here.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(String taskKey, int progress) {
            Logger.i("SoftwareUpdateTask", "downloadProgress() progress = " + progress);
            if (!notificationEnabled) {
                return;
            }

            // Only a change is forwarded: values above 100 or lower than the last drawn value are
            // dropped. For example, with 40 drawn, 35 and 101 are ignored while 45 is stored and
            // posted.
            if (downloadItem.taskKey.equals(taskKey)) {
                if (SoftwareUpdateTask.progress != progress) {
                    if (progress > 100) {
                        return;
                    }
                    if (progress < SoftwareUpdateTask.progress) {
                        return;
                    } else {
                        SoftwareUpdateTask.progress = progress;
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_SHOW_PROGRESS;
                    msg.obj = progress;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onPause(String taskKey) {
            Logger.i("SoftwareUpdateTask", "downloadBegin()");
        }

        @Override
        public void onDelete(String taskKey) {
        }

        // A cancelled download is shown as paused: MESSAGE_ON_START makes the Handler call
        // onStart, which calls showPausedNotification.
        @Override
        public void onCancel(String taskKey) {
            Logger.i("SoftwareUpdateTask", "downloadFail()");
            if (!notificationEnabled) {
                return;
            }
            if (downloadItem.taskKey.equals(taskKey)) {
                running = false;
                handler.sendEmptyMessage(MESSAGE_ON_START);
            }
        }

        @Override
        public void onCancelAll() {
        }

        @Override
        public void onCancelList(List<String> taskKeys) {
        }

        // Unlike error and cancel, completion is handled even when notifications are off, so
        // downLoadFinish still runs and removes the listener.
        @Override
        public void onComplete(String taskKey, String savePath) {
            if (downloadItem.taskKey.equals(taskKey)) {
                Logger.i("SoftwareUpdateTask", "downloadSuccess() ");

                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_ON_DOWNLOAD_SUCCESS;
                
                running = false;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(String taskKey, int errorCode, String errorMsg) {
            Logger.i("SoftwareUpdateTask", "downloadFail()");
            if (!notificationEnabled) {
                return;
            }

            if (downloadItem.taskKey.equals(taskKey)) {
                running = false;
                handler.sendEmptyMessage(MESSAGE_ON_DOWNLOAD_FAIL);
            }
        }

        @Override
        public void onInstall(String taskKey) {
        }

        @Override
        public void onRetry(String taskKey) {
        }

        @Override
        public void onListUpdate(List<SoftItem2> softItems2) {
        }

    };

    /**
     * Set on the first startDownload call; until then it is null, so showPausedNotification and
     * onCancel skip the download center.
     */
    private DownloadCenter downloadManager = null;

    /**
     * Clears the failed, paused and progress state and marks an update download as active. It
     * registers the listener only on the first call, while downloadManager is still null, then
     * queues this item through addHighTasks.
     */
    private void startDownload() {
        Logger.i("SoftwareUpdateTask", "downLoad()");

        failed = false;
        progress = 0;
        paused = false;

        UpdateNotification.downloading.set(true);

        if (downloadManager == null) {
            downloadManager = DownloadCenter.getInstance();
            downloadManager.addListener(downloadListener);
        }

        ArrayList<SoftItem2> items = new ArrayList<SoftItem2>();
        items.add(downloadItem);

        // If the storage check fails, the save path falls back to the internal files directory
        // plus belnonor/apks, and the task is still queued.
        try {
            downloadManager.checkStorage(items);
        } catch (DownloadException e) {
            Logger.i("SoftwareUpdateTask", "downLoad() " + e.toString());
            e.printStackTrace();
            String savePath = FileUtils.getInternalFilesDir() + File.separatorChar + apkDirectory;
            downloadManager.setSavePath(savePath);
        } catch (InstallException e) {
            Logger.i("SoftwareUpdateTask", "downLoad() " + e.toString());
            e.printStackTrace();
            String savePath = FileUtils.getInternalFilesDir() + File.separatorChar + apkDirectory;
            downloadManager.setSavePath(savePath);
        }

        // Queueing errors are printed and swallowed, so no failure notification follows from them.
        try {
            downloadManager.addHighTasks(items);
        } catch (DownloadException e) {
            e.printStackTrace();
        } catch (InstallException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends a download, with true for success and false for failure. It clears the active flag and
     * progress, counts auto-downloads in the stats, and shows an install or failure notification
     * when completionNotifyEnabled is set. Last, it unregisters the listener. It does not set
     * failed.
     */
    private void downLoadFinish(boolean result) {
        Logger.i("SoftwareUpdateTask", "downLoadFinish");
        UpdateNotification.downloading.set(false);
        progress = 0;

        if (this.autoDownload) {
            PerfStatsDelegate.recordCount(30740);
        }

        if (this.completionNotifyEnabled) {
            if (result) {
                Logger.i("SoftwareUpdateTask", "RESULT_SUCCESS");
                // Tapping broadcasts the install action with the APK path and the auto-download
                // flag; FLAG_UPDATE_CURRENT makes a pending intent already held for this action
                // take the new extras.
                Intent intent = new Intent("com.tencent.qqpim.notification.install");
                // The APK path is the save directory plus the task key. For example, ".../apks"
                // gives ".../apks/belnonor_1234.apk".
                intent.putExtra("update_apkpath", DownloadCenter.getInstance().getDownloadDir() + File.separator + downloadItem.taskKey);
                intent.putExtra("is_auto_download", autoDownload);
                builder.setContentTitle(ContextHolder.context.getString(R.string.str_topbar_belnonor_download_finish))
                        .setContentText(ContextHolder.context.getString(R.string.str_topbar_click_to_install_belnonor))
                        .setTicker(ContextHolder.context.getString(R.string.str_topbar_belnonor_download_finish))
                        .setContentIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setDeleteIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                        .setProgress(0, 0, false);

                try {
                    notificationManager.notify(2, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Failure leaves only clear actions on the notification and removes the progress
                // bar.
                Logger.i("SoftwareUpdateTask", "RESULT OTHER");
                builder.setContentTitle(ContextHolder.context.getString(R.string.str_topbar_download_failed))
                        .setContentText("")
                        .setTicker(ContextHolder.context.getString(R.string.str_topbar_download_failed))
                        .setContentIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                        .setDeleteIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                        .setProgress(0, 0, false);
                try {
                    notificationManager.notify(2, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (this.downloadManager != null) {
            Logger.i("SoftwareUpdateTask", "mDownloadCenter != null");
            this.downloadManager.removeListener(downloadListener);
        }
    }

    /**
     * Draws a determinate bar out of 100 and puts the percentage in the title, so 45 shows the bar
     * at 45 of 100. Skipped after a failure or a pause so that those notifications stay.
     */
    private void showProgress(int progress) {
        if (failed) {
            return;
        }
        if (paused) {
            return;
        }

        Logger.i("SoftwareUpdateTask", "current progress:" + progress);
        builder.setProgress(100, progress, false)
                .setContentTitle(ContextHolder.context.getString(R.string.str_update_down_percent, progress))
                .setContentText("");
        try {
            notificationManager.notify(2, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the failure notification once: the failed flag makes repeat calls return early until
     * startDownload clears it. It also resets paused and progress.
     */
    private void showFailedNotification() {
        if (failed) {
            return;
        }

        paused = false;
        progress = 0;
        failed = true;
        notificationManager.cancel(2);
        builder.setContentTitle(ContextHolder.context.getString(R.string.str_topbar_download_failed))
                .setContentText("")
                .setTicker(ContextHolder.context.getString(R.string.str_topbar_download_failed))
                .setContentIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                .setDeleteIntent(PendingIntent.getBroadcast(ContextHolder.context, 0, new Intent("com.tencent.qqpim.notification.clear"), 0))
                .setProgress(0, 0, false);
        try {
            notificationManager.notify(2, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes handled by the Handler below.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_ON_DOWNLOAD_SUCCESS = 2;
    private static final int MESSAGE_SHOW_FAILED = 3;
    private static final int MESSAGE_ON_DOWNLOAD_FAIL = 4;
    private static final int MESSAGE_ON_START = 5;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the task; listener callbacks from any thread are serialized onto it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    showProgress((Integer) msg.obj);
                    break;
                case MESSAGE_ON_DOWNLOAD_SUCCESS:
                    downLoadFinish(true);
                    break;
                case MESSAGE_SHOW_FAILED:
                    showFailedNotification();
                    break;
                case MESSAGE_ON_DOWNLOAD_FAIL:
                    downLoadFinish(false);
                    break;
                case MESSAGE_ON_START:
                    onStart();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the task as running before the start notification triggers the download.
     */
    @Override
    public void run2() {
        running = true;
        showStartNotification();
    }

    /**
     * True while a download started by run2 is still marked running.
     */
    @Override
    public boolean isRepeatable() {
        return running;
    }

    /**
     * Unregisters the listener before pausing, then shows the paused notification and calls
     * finish.
     */
    @Override
    public void onCancel() {
        Logger.i("SoftwareUpdateTask", "stop()");

        if (downloadManager != null) {
            downloadManager.removeListener(downloadListener);
        }
        showPausedNotification();
        finish();
    }

    /**
     * Reached from the Handler when the download is cancelled; it shows the paused state and
     * starts nothing.
     */
    @Override
    public void onStart() {
        showPausedNotification();
    }
}
