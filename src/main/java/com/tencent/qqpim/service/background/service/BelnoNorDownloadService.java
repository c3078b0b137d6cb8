/*
 * Bound service that takes download commands from other processes over the IDownloadService AIDL
 * interface and runs them against the shared AppDownloadManager. Each binder call packs its
 * arguments into a ResultData with a numeric code (0 set dir, 1 register, 2 download, 3 pause, 4
 * cancel) and queues it. A single CommandWorker on BackgroundExecutor drains that queue in arrival
 * order, so commands never run concurrently and binder threads return at once. Progress goes the
 * other way: the manager's listener turns each DownloadEvent into an LDownloadMsgParcelable and
 * sends it to the most recently registered callback.
 */
package com.tencent.qqpim.service.background.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.qqpim.service.background.aidl.IDownloadService;
import com.tencent.qqpim.service.background.aidl.IDownloadServiceCallback;
import com.tencent.qqpim.service.background.aidl.LDownloadInfoParcelable;
import com.tencent.qqpim.service.background.aidl.LDownloadMsgParcelable;
import com.tencent.belnonor.service.background.obj.ResultData;
import com.tencent.wscl.wsdownloader.access.AppDownloadManager;
import com.tencent.wscl.wsdownloader.access.DownloadEvent;
import com.tencent.wscl.wsdownloader.access.DownloadListener2;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.util4.ServiceStarter;

public class BelnoNorDownloadService extends Service {

    private static final String TAG = "BelnoNorDownloadService";

    private final IDownloadService.Stub binder;
    /**
     * Filled by binder threads and drained by the worker; LinkedBlockingQueue keeps add and poll
     * consistent across those threads.
     */
    private LinkedBlockingQueue<ResultData> commandQueue = new LinkedBlockingQueue<ResultData>();
    /**
     * True while a CommandWorker is scheduled or running; read and written only under workerLock,
     * which keeps at most one worker active.
     */
    private boolean workerRunning = false;
    private final Object workerLock = new Object();

    /**
     * Set only by the worker when a register command runs, replacing any earlier caller; while it
     * is null, download events are dropped.
     */
    private IDownloadServiceCallback callback;

    public BelnoNorDownloadService() {
        binder = new IDownloadService.Stub() {

            @Override
            public void setFileDir(String dirName) throws RemoteException {
                ResultData data = new ResultData();
                data.code = 0;
                data.data = dirName;
                enqueueCommand(data);
            }

            @Override
            public void register(String callerFlag, IDownloadServiceCallback callback) throws RemoteException {
                ResultData data = new ResultData();
                data.code = 1;
                data.data = callerFlag;
                data.extra = callback;
                enqueueCommand(data);
            }

            @Override
            public void cancel(String callerFlag, List<String> taskIds) throws RemoteException {
                ResultData data = new ResultData();
                data.code = 4;
                data.data = callerFlag;
                data.extra = taskIds;
                enqueueCommand(data);
            }

            @Override
            public void downloadFile(String callerFlag, List<LDownloadInfoParcelable> downloadList) throws RemoteException {
                // Null or empty lists are ignored here, so the worker's download case can size its
                // list without a null check.
                if (downloadList != null && downloadList.size() > 0) {
                    ResultData data = new ResultData();
                    data.code = 2;
                    data.data = callerFlag;
                    data.extra = downloadList;
                    enqueueCommand(data);
                }
            }

            @Override
            public void pause(String callerFlag, List<String> taskIds) throws RemoteException {
                ResultData data = new ResultData();
                data.code = 3;
                data.data = callerFlag;
                data.extra = taskIds;
                enqueueCommand(data);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FileLog.logDebug(TAG, "onCreate");

        AppContext.context = getApplicationContext();
        AppDownloadManager.getInstance(AppContext.context).setListener(downloadListener);
        startForeground(8213, ObterelNotifier.buildDownloadingNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLog.logDebug(TAG, "onStartCommand");
        ServiceStarter.startForegroundIfNeeded(intent, this);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileLog.logInfo(TAG, "onDestroy");
        // Detaches the listener so the download manager no longer calls into this destroyed
        // instance.
        AppDownloadManager.getInstance(AppContext.context).setListener(null);

    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.logDebug(TAG, "onBind");
        return binder;
    }

    private void enqueueCommand(ResultData data) {
        // The command is queued before the flag is checked, so a worker that is finishing will see
        // this entry in its final check under the lock and schedule a successor.
        commandQueue.add(data);
        synchronized (workerLock) {
            if (!workerRunning) {
                workerRunning = true;
                BackgroundExecutor.getInstance().execute(new CommandWorker());
            }
        }
    }

    DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public void onEvent(DownloadEvent event) {
            if (callback != null) {
                LDownloadMsgParcelable downloadMsg = new LDownloadMsgParcelable();
                downloadMsg.setDownloadedSize(event.startOffset);
                downloadMsg.setFileName(event.appName);
                downloadMsg.setSavePath(event.savePath);
                downloadMsg.setUrl(event.url);
                downloadMsg.setTotalSize(event.totalBytes);
                downloadMsg.setStatus(event.status);
                downloadMsg.retryCount = event.retryTimes;

                try {
                    // Counter 32583 is reported for a single-download failure that happened before
                    // any bytes arrived, just before the event is forwarded.
                    if (event.status == DownloadEvent.EventStatus.STATUS_SINGLE_FAILED.toInt() && event.startOffset == 0) {
                        SoftUseUploadController.reportCount(32583, false);
                    }

                    callback.notice(downloadMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private class CommandWorker implements Runnable {

        @Override
        public void run() {

            while (true) {
                ResultData data = commandQueue.poll();
                if (data == null) {
                    break;
                }

                // Every command first sets the download directory to the flag it carries, so
                // operations for different callers each use their own directory even though the
                // manager is shared.
                switch (data.code) {
                case 0: {
                    String flag = (String) data.data;
                    AppDownloadManager.getInstance(AppContext.context).setDownloadDir(flag);
                }
                    break;
                case 1: {
                    String flag = (String) data.data;
                    IDownloadServiceCallback cb = (IDownloadServiceCallback) data.extra;
                    AppDownloadManager.getInstance(AppContext.context).setDownloadDir(flag);
                    callback = cb;
                }
                    break;
                case 2: {
                    String flag = (String) data.data;
                    List<LDownloadInfoParcelable> downloadList = (List<LDownloadInfoParcelable>) data.extra;
                    // Null entries are skipped, and the file name, the getSavePath value and
                    // getPaths go into appName, appUrl and backupUrls. If no entries remain, the
                    // directory is left unchanged and no download starts.
                    ArrayList<LDownloadInfo> realDownloadList = new ArrayList<LDownloadInfo>(downloadList.size());
                    for (LDownloadInfoParcelable downloadInfo : downloadList) {
                        if (downloadInfo != null) {
                            LDownloadInfo realInfo = new LDownloadInfo();
                            realInfo.appName = downloadInfo.getFileName();
                            realInfo.appUrl = downloadInfo.getSavePath();
                            realInfo.backupUrls = downloadInfo.getPaths();
                            realDownloadList.add(realInfo);
                        }
                    }
                    if (realDownloadList.size() > 0) {
                        AppDownloadManager.getInstance(AppContext.context).setDownloadDir(flag);
                        AppDownloadManager.getInstance(AppContext.context).downloadApps(realDownloadList);
                    }
                }
                    break;
                case 3: {
                    String flag = (String) data.data;
                    List<String> paths = (List<String>) data.extra;
                    AppDownloadManager.getInstance(AppContext.context).setDownloadDir(flag);
                    AppDownloadManager.getInstance(AppContext.context).pauseApps(paths);
                }
                    break;
                case 4: {
                    String flag = (String) data.data;
                    List<String> paths = (List<String>) data.extra;
                    AppDownloadManager.getInstance(AppContext.context).setDownloadDir(flag);
                    AppDownloadManager.getInstance(AppContext.context).cancelApps(paths);
                }
                    break;
                }
            }

            // The flag is cleared and the queue rechecked under the same lock that enqueueCommand
            // uses. For example, if A is polled and B arrives while A runs, B is handled in the
            // same loop. If C arrives after the final null poll, enqueueCommand sees workerRunning
            // still true and skips, and this check then starts a worker for C.
            synchronized (workerLock) {
                workerRunning = false;
                if (!commandQueue.isEmpty()) {
                    workerRunning = true;
                    BackgroundExecutor.getInstance().execute(new CommandWorker());
                }
            }

        }
    }
}
