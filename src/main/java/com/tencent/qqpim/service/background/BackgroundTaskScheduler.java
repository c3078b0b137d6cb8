package com.tencent.qqpim.service.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.branoza.SpeedReporter;
import app.util4.ServiceStarter;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.qqpim.service.background.aidl.IDownloadService;
import com.tencent.qqpim.service.background.aidl.IDownloadServiceCallback;
import com.tencent.qqpim.service.background.aidl.LDownloadInfoParcelable;
import com.tencent.qqpim.service.background.aidl.LDownloadMsgParcelable;
import com.tencent.qqpim.service.background.service.BelnoNorDownloadService;
import com.tencent.wscl.wsdownloader.access.DownloadEvent;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 后台消息调度
 *
 */
public class BackgroundTaskScheduler {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile BackgroundTaskScheduler instance;

    /**
     * Maps a file name (the event's appName, which is also stored as the item's apkMd5) to the
     * downloaded size last forwarded as progress. Entries are added on progress and removed on
     * success, failure, pause or cancel. Whenever the map becomes empty after such a removal, the
     * speed summary is reported.
     */
    private ConcurrentHashMap<String, Long> lastReportedSizes = new ConcurrentHashMap<>();

    /**
     * Requests copied here by dispatchRequest while the bind is in progress, kept in arrival order
     * until flushPendingMessages replays them.
     */
    private volatile LinkedBlockingQueue<Message> pendingMessages = new LinkedBlockingQueue<>();

    /**
     * Binder proxy to the download service. It is null until onServiceConnected, and again after a
     * disconnect or a failed remote call. executeRequest does nothing while it is null.
     */
    private IDownloadService service;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            FileLog.logInfo("DownloadServer", "onServiceDisconnected");
            // Queued requests are dropped on disconnect. With the state back at not connected, the
            // next request starts a new bind.
            connectionState = STATE_NOT_CONNECT;
            pendingMessages.clear();
            service = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLog.logInfo("DownloadServer", "onServiceConnected");
            BackgroundTaskScheduler.this.service = IDownloadService.Stub.asInterface(service);
            try {
                // Registration passes the download directory and the callback before any queued
                // request is flushed, so events for those requests reach handleDownloadMsg. A
                // failed registration is only printed, and the flush still runs.
                BackgroundTaskScheduler.this.service.register(
                        DownloadCenter.getInstance().getDownloadDir(), serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The flush and the switch to connected happen under the same lock that
            // dispatchRequest holds. A request arriving meanwhile waits, then finds the state
            // connected and runs after the queued ones, so order is kept.
            synchronized (BackgroundTaskScheduler.this) {
                flushPendingMessages();
                connectionState = STATE_CONNECTED;
            }
        }
    };
    /** 没有链接 */
    static final int STATE_NOT_CONNECT = 0;
    /** 正在尝试链接 */
    static final int STATE_CONNECTING = 1;
    /** 连接就绪 */
    static final int STATE_CONNECTED = 2;
    // 反馈消息
    private IDownloadServiceCallback serviceCallback = new IDownloadServiceCallback.Stub() {

        // Called by the service for each download event. A null message is ignored; anything else
        // is converted and handled right away on the calling thread.
        public void notice(LDownloadMsgParcelable msg) throws RemoteException {
            if (msg != null) {
                handleDownloadMsg(toDownloadMsg(msg));
            }
        }
    };

    /**
     * Receives the messages built by handleDownloadMsg: arg1 100 is begin, 101 progress, 102
     * success and 103 failure. Each case reads the DownloadItem from the bundle under the key its
     * sender used and forwards it to DownloadCenter, keyed by apkMd5. A missing bundle or item is
     * skipped without any call.
     */
    private final MessageHandler responseHandler = new MessageHandler() {

        public void onMessage(Message msg) {
            Bundle data = null;
            DownloadItem item;
            switch (msg.arg1) {
                case 100 :
                    FileLog.logInfo("DownloadServer", "DownloadServer.RESP_DOWNLOAD_BEGIN");
                    data = msg.getData();
                    if (data != null) {
                        DownloadItem tempItem = data.getParcelable("RESP_DOWNLOAD_BEGIN_OBJECT");
                        if (tempItem != null) {
                            item = tempItem;
                            DownloadCenter.getInstance().onDownloadStart(item.apkMd5);
                        }
                    }
                    break;
                case 101 :
                    FileLog.logInfo("DownloadServer", "DownloadServer.RESP_DOWNLOAD_PROGRESS");
                    data = msg.getData();
                    if (data != null) {
                        DownloadItem tempItem = data.getParcelable("RESP_DOWNLOAD_PROGRESS_OBJECT");
                        if (tempItem != null) {
                            item = tempItem;
                            DownloadCenter.getInstance().onDownloadProgress(item.apkMd5, item.downloadedSize,
                                    item.fileSize);
                        }
                    }
                    break;
                case 102 :
                    FileLog.logInfo("DownloadServer", "DownloadServer.RESP_DOWNLOAD_SUCCESS");
                    data = msg.getData();
                    if (data != null) {
                        // This key must match exactly the one put in the success branch of
                        // handleDownloadMsg, or successes never reach DownloadCenter.
                        DownloadItem tempItem = data.getParcelable("RESP_DOWNLOAD_SUCnCESS_OBJECT");
                        if (tempItem != null) {
                            item = tempItem;
                            DownloadCenter.getInstance().onDownloadSuccess(item.apkMd5, item.versionName, item.iconUrl, item.flagA, item.flagB);
                        }
                    }
                    break;
                case 103 :
                    FileLog.logInfo("DownloadServer", "DownloadServer.RESP_DOWNLOAD_FAIL");
                    data = msg.getData();
                    if (data != null) {
                        DownloadItem tempItem = data
                                .getParcelable("RESP_DOWNLOAD_FAIL_OBJECT");
                        if (tempItem != null) {
                            item = tempItem;
                            // errorCode here is the failure code that handleDownloadMsg copied
                            // from the event's retryTimes.
                            DownloadCenter.getInstance().onDownloadFailed(item.apkMd5, item.errorCode,
                                    item.errorMessage, item.iconUrl);
                        }
                    }
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * Holds one of the three state constants. dispatchRequest reads it to choose between binding,
     * queueing and sending directly.
     */
    private int connectionState = STATE_NOT_CONNECT;

    public static BackgroundTaskScheduler getInstance() {
        if (null == instance) {
            synchronized (BackgroundTaskScheduler.class) {
                if (null == instance) {
                    instance = new BackgroundTaskScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private; callers outside the package use getInstance.
     */
    BackgroundTaskScheduler() {
    }

    /**
     * The state is set to connecting before binding, so later requests queue instead of starting a
     * second bind. The service is also started, so it keeps running after unbinding until it is
     * stopped. A failure here is logged and resets the state to not connected.
     */
    private void bindDownloadService() {
        connectionState = STATE_CONNECTING;
        try {
            Intent serviceIntent = new Intent(AppContext.context,
                    BelnoNorDownloadService.class);
            AppContext.context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            ServiceStarter.startServiceSafely(AppContext.context,
                    serviceIntent);
        } catch (Throwable e) {
            e.printStackTrace();
            connectionState = STATE_NOT_CONNECT;
        }
    }

    /**
     * Replays each queued request in insertion order through executeRequest, then empties the
     * queue. If the binder is still null, every queued request is dropped by the clear.
     */
    private void flushPendingMessages() {
        if (pendingMessages.size() > 0) {
            for (Message message : pendingMessages) {
                executeRequest(message);
            }
        }
        pendingMessages.clear();
    }

    /**
     * A null or empty list is ignored. Otherwise the list itself, not a copy, rides in obj with
     * arg1 1 until executeRequest reads it.
     */
    public void requestStartDownload3(List<LDownloadInfo> list) {
        FileLog.logInfo("DownloadServer", "requestStartDownload()");
        if (list == null || list.size() <= 0) {
            return;
        }
        Message message = Message.obtain();
        message.arg1 = 1;
        message.obj = list;
        dispatchRequest(message);
    }

    /**
     * The names are the same keys used in lastReportedSizes and SpeedReporter; arg1 2 marks a
     * pause.
     */
    public void requestPauseDownload3(List<String> nameList) {
        FileLog.logInfo("DownloadServer", "requestPauseDownload()");
        if (nameList == null || nameList.size() <= 0) {
            return;
        }
        Message message = Message.obtain();
        message.arg1 = 2;
        message.obj = nameList;
        dispatchRequest(message);
    }

    /**
     * Same as pause but with arg1 3. An empty or null list is ignored.
     */
    public void requestCancelDownload3(List<String> nameList) {
        FileLog.logInfo("DownloadServer", "requestCancelDownload()");
        if (nameList == null || nameList.size() == 0) {
            return;
        }
        Message message = Message.obtain();
        message.arg1 = 3;
        message.obj = nameList;
        dispatchRequest(message);
    }

    /**
     * A failed unbind, for example when nothing is bound, is logged, and stopService still runs.
     * Resetting the state makes the next request bind again.
     */
    public void stopDownloadService() {
        try {
            try {
                AppContext.context.unbindService(serviceConnection);
            } catch (Exception e) {
                FileLog.logError(this.toString(), e.toString());
            }
            AppContext.context.stopService(new Intent(AppContext.context, BelnoNorDownloadService.class));
            connectionState = STATE_NOT_CONNECT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the flush in onServiceConnected, so a request is either queued before the
     * flush or sent after the state becomes connected.
     */
    private synchronized void dispatchRequest(Message message) {
        if (message == null) {
            return;
        }
        switch (connectionState) {
            case STATE_NOT_CONNECT :
                // No break: after starting the bind, control falls through to the connecting case,
                // so this first request is queued too. If the bind throws, the state is reset, yet
                // the message is still queued.
                bindDownloadService();
            case STATE_CONNECTING :
                // Only arg1, arg2 and obj are copied, which covers everything executeRequest
                // reads.
                Message tempMessage = new Message();
                tempMessage.arg1 = message.arg1;
                tempMessage.arg2 = message.arg2;
                tempMessage.obj = message.obj;
                pendingMessages.add(tempMessage);
                break;
            case STATE_CONNECTED :
                // Runs the remote call on the caller's thread while holding this object's lock.
                executeRequest(message);
                break;
            default :
                break;
        }
    }

    /**
     * Copies appName into the file name, appUrl into the save path, and backupUrls into the paths
     * of the parcelable sent to the service.
     */
    private LDownloadInfoParcelable toInfoParcelable(LDownloadInfo info) {
        LDownloadInfoParcelable downloadInfoParcelable = new LDownloadInfoParcelable();
        downloadInfoParcelable.setFileName(info.appName);
        downloadInfoParcelable.setSavePath(info.appUrl);
        downloadInfoParcelable.setPaths(info.backupUrls);
        return downloadInfoParcelable;
    }

    /**
     * arg1 picks start, pause or cancel; any other value is ignored. A RemoteException clears the
     * binder and sets the state to not connected, so the next dispatchRequest rebinds. Each
     * failure is counted under its own id.
     */
    private void executeRequest(Message message) {
        if (service == null)
            return;
        switch (message.arg1) {
            case 1 :
                // obj must be the List<LDownloadInfo> put there by requestStartDownload3; the cast
                // is unchecked.
                List<LDownloadInfo> list = (List<LDownloadInfo>) message.obj;
                List<LDownloadInfoParcelable> listParcel = new ArrayList<LDownloadInfoParcelable>();
                for (LDownloadInfo downloadInfo : list) {
                    listParcel.add(toInfoParcelable(downloadInfo));
                }
                try {
                    service.downloadFile(DownloadCenter.getInstance().getDownloadDir(), listParcel);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    service = null;
                    connectionState = STATE_NOT_CONNECT;
                    SoftUseUploadController.reportCount(35052, false);
                }
                break;
            case 2 :
                List<String> pauseList = (List<String>) message.obj;
                if (pauseList != null && pauseList.size() > 0) {
                    try {
                        service.pause(DownloadCenter.getInstance().getDownloadDir(), pauseList);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                        service = null;
                        connectionState = STATE_NOT_CONNECT;
                        SoftUseUploadController.reportCount(35053, false);
                    }
                    // Runs even when the remote pause failed, so local progress and speed tracking
                    // end for every listed name.
                    for (String name : pauseList) {
                        lastReportedSizes.remove(name);
                        SpeedReporter.getInstance().endRecord(name);
                    }
                    // The speed summary goes out once no file has tracked progress left, for
                    // example after pausing the last active download.
                    if (lastReportedSizes.size() == 0) {
                        SpeedReporter.getInstance().reportSpeed();
                    }
                }
                break;
            case 3 :
                List<String> cancelList = (List<String>) message.obj;
                if (cancelList != null && cancelList.size() > 0) {
                    try {
                        service.cancel(DownloadCenter.getInstance().getDownloadDir(), cancelList);
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                        service = null;
                        connectionState = STATE_NOT_CONNECT;
                        SoftUseUploadController.reportCount(35054, false);
                    }
                    for (String name : cancelList) {
                        lastReportedSizes.remove(name);
                        SpeedReporter.getInstance().endRecord(name);
                    }
                    if (lastReportedSizes.size() == 0) {
                        SpeedReporter.getInstance().reportSpeed();
                    }
                }
                break;
            default :
                break;
        }

    }

    private DownloadEvent toDownloadMsg(LDownloadMsgParcelable msg) {
        DownloadEvent downloadMsg = new DownloadEvent();
        downloadMsg.totalBytes = msg.getTotalSize();
        downloadMsg.startOffset = msg.getDownloadedSize();
        downloadMsg.url = msg.getUrl();
        downloadMsg.appName = msg.getFileName();
        downloadMsg.savePath = msg.getSavePath();
        int sta = msg.getStatus();
        downloadMsg.status = sta;
        downloadMsg.retryTimes = msg.retryCount;
        return downloadMsg;
    }

    /**
     * Branches on the event status: single finish, single failure, begin, progress and all
     * finished; any other status is ignored. Each of the first four builds a DownloadItem and
     * passes it to responseHandler synchronously.
     */
    private void handleDownloadMsg(DownloadEvent downloadMsg) {
        DownloadItem item;
        FileLog.logDebug("DownloadServer", "handleDownloadMsgCallback: downloadMsg = " + downloadMsg.url
                + "/" + downloadMsg.appName + "/" + downloadMsg.savePath + "/"
                + downloadMsg.startOffset + "/" + downloadMsg.totalBytes + "/" + downloadMsg.retryTimes);
        if (downloadMsg.status == DownloadEvent.EventStatus.STATUS_SINGLE_FINSH.toInt()) {
            FileLog.logError("DownloadServer", "大小：" + downloadMsg.totalBytes);
            item = toDownloadItem(downloadMsg, DownloadStatus.FINISH);
            // apkMd5 holds the appName, so this removes the entry added by the progress branch for
            // the same file.
            lastReportedSizes.remove(item.apkMd5);
            Message message = Message.obtain();
            message.arg1 = 102;
            message.arg2 = 0;
            Bundle data = message.getData();
            if (data == null) {
                data = new Bundle();
            }
            data.setClassLoader(DownloadItem.class.getClassLoader());
            data.putParcelable("RESP_DOWNLOAD_SUCnCESS_OBJECT", item);
            message.setData(data);
            responseHandler.onMessage(message);
            // Success ends the speed record at position 100, while failure ends it without a
            // position.
            SpeedReporter.getInstance().endRecordAt(downloadMsg.appName, 100);
            if (lastReportedSizes.size() == 0) {
                SpeedReporter.getInstance().reportSpeed();
            }
        } else if (downloadMsg.status == DownloadEvent.EventStatus.STATUS_SINGLE_FAILED.toInt()) {
            FileLog.logInfo("DownloadServer", "LDownloadMsg.DOWNLOADMSG_STATUS.STATUS_SINGLE_FAILED");
            // A failure with result code 0 is also counted under the shown id. The downloader
            // reports its failure code in retryTimes.
            if (downloadMsg.retryTimes == 0)
            {
                SoftUseUploadController.reportCount(32582, false);
            }
            item = toDownloadItem(downloadMsg, DownloadStatus.FAIL);
            item.errorCode = downloadMsg.retryTimes;
            lastReportedSizes.remove(item.apkMd5);
            Message message = Message.obtain();
            message.arg1 = 103;
            message.arg2 = 0;
            Bundle data = message.getData();
            if (data == null) {
                data = new Bundle();
            }
            data.setClassLoader(DownloadItem.class.getClassLoader());
            data.putParcelable("RESP_DOWNLOAD_FAIL_OBJECT", item);
            message.setData(data);
            responseHandler.onMessage(message);
            SpeedReporter.getInstance().endRecord(downloadMsg.appName);
            if (lastReportedSizes.size() == 0) {
                SpeedReporter.getInstance().reportSpeed();
            }
        } else if (downloadMsg.status == DownloadEvent.EventStatus.STATUS_BEGIN.toInt()) {
            // Begin leaves lastReportedSizes untouched, so the file's first progress event is
            // always forwarded.
            item = toDownloadItem(downloadMsg, DownloadStatus.START);
            Message message = Message.obtain();
            message.arg1 = 100;
            message.arg2 = 0;
            Bundle data = message.getData();
            if (data == null) {
                data = new Bundle();
            }
            data.setClassLoader(DownloadItem.class.getClassLoader());
            data.putParcelable("RESP_DOWNLOAD_BEGIN_OBJECT", item);
            message.setData(data);
            responseHandler.onMessage(message);

        } else if (downloadMsg.status == DownloadEvent.EventStatus.STATUS_PROCESS.toInt()) {
            item = toDownloadItem(downloadMsg, DownloadStatus.RUNNING);
            long current = downloadMsg.startOffset;
            long total = downloadMsg.totalBytes;
            // Integer percent from long math, with 0 when the total is unknown. For example,
            // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
            int progress = total > 0 ? (int) (current * 100 / total) : 0;
            item.progress = progress;
            // The first progress event for a file is always forwarded, and its size becomes the
            // baseline for throttling.
            Long lastDownloadSize = lastReportedSizes.get(downloadMsg.appName);
            if (lastDownloadSize == null) {
                lastReportedSizes.put(downloadMsg.appName, item.downloadedSize);
                Message message = Message.obtain();
                message.arg1 = 101;
                message.arg2 = 0;
                Bundle tempBundle = new Bundle();
                tempBundle.setClassLoader(DownloadItem.class.getClassLoader());
                tempBundle.putParcelable("RESP_DOWNLOAD_PROGRESS_OBJECT", item);
                message.setData(tempBundle);
                responseHandler.onMessage(message);
            } else {
                // report progress again only after at least 0.1 MB more was downloaded
                double diff = Math.abs(item.downloadedSize - lastDownloadSize);
                // The threshold is 104857.6 bytes. With a baseline of 1000000, an update at
                // 1050000 (diff 50000) is skipped, while one at 1110000 (diff 110000) is forwarded
                // and becomes the new baseline. Math.abs lets a drop in size trigger an update
                // too.
                if (diff >= 0.1 * 1024 * 1024) {
                    lastReportedSizes.put(downloadMsg.appName, item.downloadedSize);
                    Message msg = Message.obtain();
                    msg.arg1 = 101;
                    msg.arg2 = 0;
                    Bundle data = msg.getData();
                    if (data == null) {
                        data = new Bundle();
                    }
                    data.setClassLoader(DownloadItem.class.getClassLoader());
                    data.putParcelable("RESP_DOWNLOAD_PROGRESS_OBJECT", item);
                    msg.setData(data);
                    responseHandler.onMessage(msg);
                }
            }

            // Speed recording runs on every progress event, including those not forwarded to
            // DownloadCenter.
            SpeedReporter.getInstance().startRecord(downloadMsg.appName, item.progress, downloadMsg.totalBytes);
        } else if (downloadMsg.status == DownloadEvent.EventStatus.STATUS_ALL_FINSH.toInt()) {
            FileLog.logInfo("DownloadServer", "LDownloadMsg.DOWNLOADMSG_STATUS.STATUS_ALL_FINSH");
            // Once all downloads finish, tracking is cleared, the service is unbound and stopped,
            // and the install reminder is shown.
            lastReportedSizes.clear();
            stopDownloadService();
            ObterelNotifier.getInstance().notifyInstallReminder(true);
        }

    }

    /**
     * flagB carries the event's retry count.
     */
    private DownloadItem toDownloadItem(DownloadEvent downloadMsg, DownloadStatus status) {
        DownloadItem item = new DownloadItem();
        item.fileSize = downloadMsg.totalBytes;
        item.downloadedSize = downloadMsg.startOffset;
        // The consumers in responseHandler rely on this mapping: apkMd5 receives the file name,
        // versionName the save path and iconUrl the URL.
        item.apkMd5 = downloadMsg.appName;
        item.versionName = downloadMsg.savePath;
        item.status = status;
        item.iconUrl = downloadMsg.url;
        item.flagB  = downloadMsg.retryTimes;
        return item;
    }

    /**
     * Synchronous callback used by handleDownloadMsg; responseHandler is its only implementation
     * here.
     */
    interface MessageHandler {

        void onMessage(Message message);
    }

}
