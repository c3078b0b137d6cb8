/*
 * Keeps the app-download task lists for one process-wide instance and moves tasks between them as
 * callers add, pause or cancel work, and as the background download service reports progress and
 * network changes. Public add, pause, cancel and install calls wrap their arguments in a
 * TaskMessage and post it to one HandlerThread, whose handler filters, deduplicates and files the
 * tasks. The transfers themselves are handed to BackgroundServiceClient, which reports back
 * through commandCallback. Normal tasks wait in a FIFO queue and start up to maxConcurrent at a
 * time, high-priority tasks are sent at once, and pre-downloads run only when nothing else is
 * active and Wi-Fi is connected. Each list has its own lock object, so moving a task between lists
 * is a series of separate locked steps rather than one atomic step.
 */
package com.tencent.qqpim.apps.obterel.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.obterel.download.exception.InstallException;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.download.model.TaskAction;
import com.tencent.qqpim.apps.obterel.download.model.TaskMessage;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.qqpim.apps.obterel.download.model.TaskStatus;
import com.tencent.qqpim.apps.obterel.notification.ObterelNotifier;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.stat.ReportDelegate;
import com.tencent.belnonor.sdk.h.usage.ObteRelDownloadDao;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.model.NetworkStateChange;
import com.tencent.wscl.wsdownloader.download.DownloadItem;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StorageInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Created only through getInstance. The constructor registers the service listeners, restores
 * saved tasks and starts the worker thread, so every public method assumes those steps have
 * completed.
 */
public class DownloadCenter {

    private static final String TAG = "DownloadCenter";
    private static volatile DownloadCenter instance;
    private String savePath = null;

    private final Object waitingLock = new Object();
    /**
     * Normal tasks ready to start, in arrival order. scheduleDownloads polls from the head and
     * moves each polled task into runningTasks. The queue is thread-safe for single calls, but the
     * contains-then-add sequences elsewhere still depend on waitingLock.
     */
    private Queue<SoftItem2> waitingTasks = new LinkedBlockingQueue<SoftItem2>();

    private final Object pausedLock = new Object();
    /**
     * Normal tasks stopped by a network loss, or by a failure that arrived while there was no
     * network. A Wi-Fi callback moves every entry back to waitingTasks; a mobile-only callback
     * moves only entries whose wifiOnly is false.
     */
    private Queue<SoftItem2> pausedTasks = new LinkedBlockingQueue<SoftItem2>();

    private final Object failedLock = new Object();
    /**
     * High-priority tasks stopped by a network change or by a failure without network. On
     * reconnect they are resubmitted through addHighTasks rather than through waitingTasks, and
     * enqueueTasks removes them from here when the worker handles that message.
     */
    private Queue<SoftItem2> failedTasks = new LinkedBlockingQueue<SoftItem2>();

    /**
     * Caps runningTasks and, separately, preDownloadingTasks. Tasks in highPriorityTasks are never
     * counted against it. scheduleDownloads reads it on every pass, so a change takes effect on
     * the next pass.
     */
    private int maxConcurrent = 2;
    private final Object runningLock = new Object();
    /**
     * Normal tasks already handed to the downloader, keyed by taskKey. Keying by taskKey lets
     * service callbacks, which identify a task only by its key, find the task with a direct map
     * lookup.
     */
    private ConcurrentHashMap<String, SoftItem2> runningTasks = new ConcurrentHashMap<String, SoftItem2>();

    private final Object highPriorityLock = new Object();
    /**
     * High-priority tasks sent straight to the downloader, keyed by taskKey. Their count only
     * matters when scheduleDownloads decides whether everything is idle; it never limits how many
     * run.
     */
    private ConcurrentHashMap<String, SoftItem2> highPriorityTasks = new ConcurrentHashMap<String, SoftItem2>();

    private final Object listenerLock = new Object();
    /**
     * Every listener loop runs inside listenerLock while iterating this list. A listener must
     * therefore not add or remove listeners from inside its own callback on the same thread,
     * because the reentrant lock would let the change through and break the ongoing iteration.
     */
    private List<DownloadListener2> listeners = Collections.synchronizedList(new ArrayList<DownloadListener2>());

    private final Object preDownloadedLock = new Object();
    /**
     * Finished priority-1 tasks whose file is expected under savePath. getPreDownloadedTasks and
     * restoreTasks drop entries whose file is gone and report those entries through
     * sendObterelUsageList.
     */
    private List<SoftItem2> preDownloadedTasks = Collections.synchronizedList(new ArrayList<SoftItem2>());

    private final Object preDownloadQueueLock = new Object();
    /**
     * Pre-download tasks not yet started. Pre-downloads that are interrupted by a network change,
     * by pausePreDownload or by detachTasks are put back here, with a contains check so a task is
     * queued only once.
     */
    private Queue<SoftItem2> preDownloadQueue = new LinkedBlockingQueue<SoftItem2>();

    private final Object preDownloadingLock = new Object();
    /**
     * Pre-downloads currently handed to the downloader, keyed by taskKey. detachTasks and
     * pausePreDownload both empty this map completely once they finish.
     */
    private ConcurrentHashMap<String, SoftItem2> preDownloadingTasks = new ConcurrentHashMap<String, SoftItem2>();

    /**
     * Records only whether the last scheduling pass started work (BEGIN) or found everything idle
     * (PAUSE). This lets onStart and onCancelAll each fire once per transition instead of on every
     * pass.
     */
    private DownloadState state = DownloadState.INIT;

    private final Object allTasksLock = new Object();
    /**
     * Every task added through the normal or high path, plus the priority 0 and 2 tasks restored
     * at start-up. Each entry keeps its state, and errorCode holds its progress percentage.
     * getTaskStatus and the network callbacks read state from here.
     */
    private List<SoftItem2> allTasks = Collections.synchronizedList(new ArrayList<SoftItem2>());

    /**
     * Gate for pre-downloads only. pausePreDownload clears it and enableDownload sets it.
     * scheduleDownloads checks it just before calling schedulePreDownloads.
     */
    private boolean downloadEnabled = true;

    private AtomicBoolean resumeFlag = new AtomicBoolean(false);

    private boolean initialized = false;

    private Object lock = new Object();

    private Queue<TaskMessage> pendingActions = new LinkedBlockingQueue<TaskMessage>();

    /**
     * 下载线程
     */
    private Handler workerHandler = null;

    /**
     * 网络状态监听
     */
    private final MessageListener downloadCallback =
            new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    // message.obj must be a NetworkStateChange, because the cast fails otherwise.
                    // wifiActive is set from oldState and mobileActive from newState. A null state
                    // on either side counts as not connected. The three branches below resume
                    // everything, resume only tasks not limited to Wi-Fi, or pause everything.
                    NetworkStateChange nfo = (NetworkStateChange) message.obj;
                    boolean wifiActive = false;
                    boolean mobileActive = false;
                    if (nfo.oldState != null
                            && nfo.oldState.equals(NetworkInfo.State.CONNECTED)) {
                        wifiActive = true;
                    }
                    if (nfo.newState != null && nfo.newState.equals(NetworkInfo.State.CONNECTED)) {
                        mobileActive = true;
                    }

                    Logger.e(TAG, "wifiActive:" + wifiActive + " mobileActive:" + mobileActive);
                    // The first branch resumes every paused task and every failed task, whatever
                    // its wifiOnly flag.
                    if (wifiActive) {
                        List<SoftItem2> taskKeys = new ArrayList<SoftItem2>();
                        // The paused queue is drained under pausedLock alone, and the drained
                        // tasks are filed into waitingTasks afterwards. This way the two locks are
                        // never held together. For that short gap a task sits in neither queue.
                        synchronized (pausedLock) {
                            if (pausedTasks.size() > 0) {
                                SoftItem2 softItem2 = null;
                                while (true) {
                                    softItem2 = pausedTasks.poll();
                                    if (softItem2 != null) {
                                        taskKeys.add(softItem2);
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        List<SoftItem2> mSoftItem2s = new ArrayList<SoftItem2>();
                        if (taskKeys.size() > 0) {
                            for (SoftItem2 key : taskKeys) {
                                synchronized (waitingLock) {
                                    // The contains check uses SoftItem2.equals, so a task already
                                    // waiting is not queued twice. It is also left out of the
                                    // onPause notice below.
                                    if (!waitingTasks.contains(key)) {
                                        key.state = TaskState.WAITING;
                                        mSoftItem2s.add(key);
                                        waitingTasks.add(key);
                                    }
                                }
                            }
                        }
                        // Listeners get onPause for each newly queued task. This is the same
                        // callback this class sends whenever a task's row has to refresh to a
                        // waiting or started state.
                        synchronized (listenerLock) {
                            for (SoftItem2 item : mSoftItem2s) {
                                for (DownloadListener2 listener : listeners) {
                                    if (listener != null) {
                                        listener.onPause(item.taskKey);
                                    }
                                }
                            }
                        }
                        mSoftItem2s.clear();
                        taskKeys.clear();
                        // addHighTasks runs while failedLock is held. It only checks storage and
                        // posts a message, so the worker files these tasks later. If checkStorage
                        // throws, all the drained tasks go back into failedTasks. taskKeys is then
                        // cleared, so the loop below tells no listener that they resumed.
                        synchronized (failedLock) {
                            if (failedTasks.size() > 0) {
                                SoftItem2 softItem2 = null;
                                while (true) {
                                    softItem2 = failedTasks.poll();
                                    if (softItem2 != null) {
                                        softItem2.state = TaskState.WAITING;
                                        taskKeys.add(softItem2);
                                    } else {
                                        break;
                                    }
                                }
                                try {
                                    addHighTasks(taskKeys);
                                } catch (DownloadException e) {
                                    e.printStackTrace();
                                    failedTasks.addAll(taskKeys);
                                    taskKeys.clear();
                                } catch (InstallException e) {
                                    e.printStackTrace();
                                    failedTasks.addAll(taskKeys);
                                    taskKeys.clear();
                                }
                            }
                        }
                        synchronized (listenerLock) {
                            for (SoftItem2 item : taskKeys) {
                                for (DownloadListener2 listener : listeners) {
                                    if (listener != null) {
                                        listener.onPause(item.taskKey);
                                    }
                                }
                            }
                        }

                        // Starts as many of the refilled waiting tasks as maxConcurrent allows. A
                        // second scheduling pass for the resubmitted failed tasks is not needed,
                        // because high-priority tasks bypass the queue.
                        scheduleDownloads();
                    } else {
                        // The mobile branch resumes non-wifiOnly work and stops wifiOnly work. Any
                        // pre-download still in progress is also stopped, whatever its wifiOnly
                        // flag.
                        if (mobileActive) {
                            //wifi关闭，手机开启
                            List<SoftItem2> resumedItems = new ArrayList<SoftItem2>();
                            List<SoftItem2> mSoftItem2s = new ArrayList<SoftItem2>();
                            synchronized (pausedLock) {
                                // Matches are collected first and removed afterwards with
                                // removeAll under the same lock. Nothing is removed from
                                // pausedTasks while it is being iterated.
                                for (SoftItem2 softItem2 : pausedTasks) {
                                    if (!softItem2.wifiOnly) {
                                        mSoftItem2s.add(softItem2);
                                    }
                                }
                                pausedTasks.removeAll(mSoftItem2s);
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (waitingLock) {
                                        if (!waitingTasks.contains(softItem2)) {
                                            softItem2.state = TaskState.WAITING;
                                            waitingTasks.add(softItem2);
                                            resumedItems.add(softItem2);
                                        }
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            //不限于wifi的失败任务，重试
                            List<SoftItem2> taskKeys = new ArrayList<SoftItem2>();
                            // Matching failed tasks stay in failedTasks at this point. The
                            // ADD_HIGHT_TASK handler calls enqueueTasks, which removes them from
                            // failedTasks. If checkStorage throws, the exception is only printed
                            // and the tasks stay in failedTasks.
                            synchronized (failedLock) {
                                for (SoftItem2 softItem2 : failedTasks) {
                                    if (!softItem2.wifiOnly) {
                                        softItem2.state = TaskState.WAITING;
                                        taskKeys.add(softItem2);
                                        resumedItems.add(softItem2);
                                    }
                                }
                            }
                            if (taskKeys.size() > 0) {
                                try {
                                    addHighTasks(taskKeys);
                                } catch (DownloadException e) {
                                    e.printStackTrace();
                                } catch (InstallException e) {
                                    e.printStackTrace();
                                }
                            }
                            //仅wifi下载的任务暂停
                            List<String> tempKeys = new ArrayList<String>();
                            List<SoftItem2> tempItems = new ArrayList<SoftItem2>();
                            List<SoftItem2> pauseSoftItem2s = new ArrayList<SoftItem2>();
                            synchronized (allTasksLock) {
                                for (SoftItem2 SoftItem2 : allTasks) {
                                    if ((SoftItem2.state == TaskState.WAITING
                                            || SoftItem2.state == TaskState.START
                                            || SoftItem2.state == TaskState.RUNNING)
                                            && SoftItem2.wifiOnly) {
                                        SoftItem2.state = TaskState.PAUSE;
                                        mSoftItem2s.add(SoftItem2);
                                        tempItems.add(SoftItem2);
                                        tempKeys.add(SoftItem2.taskKey);
                                        pauseSoftItem2s.add(SoftItem2);
                                    }
                                }
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (pausedLock) {
                                        if (!pausedTasks.contains(softItem2)) {
                                            pausedTasks.add(softItem2);
                                        }
                                    }
                                    synchronized (runningLock) {
                                        runningTasks.remove(softItem2.taskKey);
                                    }
                                    synchronized (waitingLock) {
                                        waitingTasks.remove(softItem2);
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            // Every running pre-download is stopped here whatever its wifiOnly
                            // flag, and returned to preDownloadQueue. Its key is cancelled and its
                            // state is persisted. These tasks are not in pauseSoftItem2s, so
                            // listeners get no onCancel for them.
                            synchronized (preDownloadingLock) {
                                if (preDownloadingTasks.size() > 0) {
                                    for (Map.Entry<String, SoftItem2> entry
                                            : preDownloadingTasks.entrySet()) {
                                        tempKeys.add(entry.getKey());
                                        mSoftItem2s.add(entry.getValue());
                                        SoftItem2 value = entry.getValue();
                                        value.state = TaskState.PAUSE;
                                        tempItems.add(value);
                                    }
                                }
                                preDownloadingTasks.clear();
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (preDownloadQueueLock) {
                                        if (!preDownloadQueue.contains(softItem2)) {
                                            preDownloadQueue.add(softItem2);
                                        }
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            // Removing entries while iterating entrySet is allowed for
                            // ConcurrentHashMap. Its iterators are weakly consistent and never
                            // throw ConcurrentModificationException. WifiOnly high-priority tasks
                            // are moved to failedTasks, so a later reconnect resubmits them
                            // through addHighTasks.
                            synchronized (highPriorityLock) {
                                if (highPriorityTasks.size() > 0) {
                                    for (Map.Entry<String, SoftItem2> entry
                                            : highPriorityTasks.entrySet()) {
                                        SoftItem2 item = entry.getValue();
                                        if (item != null && item.wifiOnly) {
                                            item.state = TaskState.PAUSE;
                                            mSoftItem2s.add(item);
                                            tempItems.add(item);
                                            tempKeys.add(item.taskKey);
                                            pauseSoftItem2s.add(item);
                                            highPriorityTasks.remove(item.taskKey);
                                        }
                                    }
                                }
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (failedLock) {
                                        if (!failedTasks.contains(softItem2)) {
                                            failedTasks.add(softItem2);
                                        }
                                    }
                                }
                            }
                            // Service cancellation and persistence are each sent as one batch for
                            // all tasks stopped above, and only then are listeners told. By the
                            // time a listener sees onCancel, the service has already been asked to
                            // stop that key.
                            BackgroundServiceClient.getInstance()
                                    .cancelDownloadTasks(tempKeys);
                            BackgroundServiceClient.getInstance()
                                    .sendObterelUninstallList(tempItems);
                            for (SoftItem2 item : pauseSoftItem2s) {
                                Logger.e(TAG, "pause:" + item.taskKey);
                                synchronized (listenerLock) {
                                    for (DownloadListener2 listener : listeners) {
                                        if (listener != null) {
                                            listener.onCancel(item.taskKey);
                                        }
                                    }
                                }
                            }

                            // Tasks resumed earlier in this branch are announced only after the
                            // cancellations, so onPause for a resumed task comes after any
                            // onCancel sent in this callback.
                            for (SoftItem2 item : resumedItems) {
                                synchronized (listenerLock) {
                                    for (DownloadListener2 listener : listeners) {
                                        if (listener != null) {
                                            listener.onPause(item.taskKey);
                                        }
                                    }
                                }
                            }

                            scheduleDownloads();
                        } else {
                            //wifi关闭，手机页关闭
                            List<String> tempKeys = new ArrayList<String>();
                            List<SoftItem2> tempItems = new ArrayList<SoftItem2>();
                            List<SoftItem2> pauseSoftItem2s = new ArrayList<SoftItem2>();
                            List<SoftItem2> mSoftItem2s = new ArrayList<SoftItem2>();
                            //暂停所有进行中的任务
                            synchronized (allTasksLock) {
                                for (SoftItem2 softItem2 : allTasks) {
                                    if (softItem2.state == TaskState.WAITING
                                            || softItem2.state == TaskState.START
                                            || softItem2.state == TaskState.RUNNING) {
                                        softItem2.state = TaskState.PAUSE;
                                        tempItems.add(softItem2);
                                        mSoftItem2s.add(softItem2);
                                        tempKeys.add(softItem2.taskKey);
                                        pauseSoftItem2s.add(softItem2);
                                    }
                                }
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (pausedLock) {
                                        if (!pausedTasks.contains(softItem2)) {
                                            pausedTasks.add(softItem2);
                                        }
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            // runningTasks and waitingTasks are emptied outright instead of entry
                            // by entry. Tasks in them that also appear in allTasks in an active
                            // state were already copied into pausedTasks above.
                            synchronized (runningLock) {
                                runningTasks.clear();
                            }
                            synchronized (waitingLock) {
                                waitingTasks.clear();
                            }
                            synchronized (preDownloadingLock) {
                                if (preDownloadingTasks.size() > 0) {
                                    for (Map.Entry<String, SoftItem2> entry
                                            : preDownloadingTasks.entrySet()) {
                                        tempKeys.add(entry.getKey());
                                        SoftItem2 value = entry.getValue();
                                        value.state = TaskState.PAUSE;
                                        tempItems.add(value);
                                        mSoftItem2s.add(value);
                                    }
                                }
                                preDownloadingTasks.clear();
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (preDownloadQueueLock) {
                                        if (!preDownloadQueue.contains(softItem2)) {
                                            preDownloadQueue.add(softItem2);
                                        }
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            // Every high-priority task, wifiOnly or not, is moved to failedTasks,
                            // and the map is emptied after the loop. A later Wi-Fi callback
                            // resubmits all of them; a mobile-only callback resubmits those with
                            // wifiOnly false.
                            synchronized (highPriorityLock) {
                                if (highPriorityTasks.size() > 0) {
                                    for (Map.Entry<String, SoftItem2> entry
                                            : highPriorityTasks.entrySet()) {
                                        SoftItem2 item = entry.getValue();
                                        if (item != null) {
                                            item.state = TaskState.PAUSE;
                                            tempItems.add(item);
                                            tempKeys.add(item.taskKey);
                                            pauseSoftItem2s.add(item);
                                            mSoftItem2s.add(item);
                                        }
                                    }
                                    highPriorityTasks.clear();
                                }
                            }
                            if (mSoftItem2s.size() > 0) {
                                for (SoftItem2 softItem2 : mSoftItem2s) {
                                    synchronized (failedLock) {
                                        if (!failedTasks.contains(softItem2)) {
                                            failedTasks.add(softItem2);
                                        }
                                    }
                                }
                            }
                            mSoftItem2s.clear();
                            BackgroundServiceClient.getInstance()
                                    .cancelDownloadTasks(tempKeys);
                            BackgroundServiceClient.getInstance()
                                    .sendObterelUninstallList(tempItems);
                            //通知
                            for (SoftItem2 item : pauseSoftItem2s) {
                                Logger.e(TAG, "pause:" + item.taskKey);
                                synchronized (listenerLock) {
                                    for (DownloadListener2 listener : listeners) {
                                        if (listener != null) {
                                            listener.onCancel(item.taskKey);
                                        }
                                    }
                                }
                            }
                            // With running, waiting and high-priority lists now empty, this pass
                            // reaches the idle branch. If the state was not already PAUSE it fires
                            // onCancelAll once, and it starts pre-downloads only if
                            // ConnectivityManager still reports Wi-Fi as CONNECTED.
                            scheduleDownloads();
                        }
                    }
                }
            };

    /**
     * 底层通知
     */
    private final MessageListener commandCallback =
            new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    // message.obj must be a SoftItem2 carrying the service's view of the task,
                    // matched to local tasks by taskKey. arg1 selects one of four handlers; any
                    // other value is ignored. The failure case passes sortOrder as the error code
                    // and extra as the detail.
                    SoftItem2 info = (SoftItem2) message.obj;
                    switch (message.arg1) {
                        case 100:
                            onDownloadStart(info.taskKey);
                            break;
                        case 101:
                            onDownloadProgress(info.taskKey, info.downloadedSize, info.totalSize);
                            break;
                        case 102:
                            onDownloadFinish(info.taskKey, info.filePath);
                            break;
                        case 103:
                            onDownloadFail(info.taskKey, info.sortOrder, info.extra);
                            break;
                        default:
                            break;
                    }

                }
            };

    /**
     * restoreTasks checks files under savePath, so initSavePath must run before it. workerHandler
     * must exist before any public add, pause or cancel call posts to it, which startWorker
     * ensures before getInstance returns.
     */
    private DownloadCenter() {
        //注册监听
        BackgroundServiceClient.getInstance()
                .addTaskById(commandCallback, 8201);
        BackgroundServiceClient.getInstance()
                .addTaskById(downloadCallback, 8210);
        //初始化下载路径
        initSavePath();
        //恢复任务
        restoreTasks();
        //下载线程
        startWorker();
        //清楚底层apk
        BackgroundServiceClient.getInstance().deleteDownloadTask(savePath);
    }

    /**
     * The HandlerThread is its own Handler.Callback. All posted TaskMessages are therefore handled
     * one at a time, in the order they were posted, on this one thread.
     */
    private void startWorker() {
        DownloadHandler downloadHandler = new DownloadHandler("DownloadCenter");
        downloadHandler.start();
        workerHandler = new Handler(downloadHandler.getLooper(), downloadHandler);
    }

    /**
     * Reloads saved tasks from ObteRelDownloadDao into memory. A null or empty result leaves every
     * list empty. Restored tasks are only filed into allTasks, preDownloadedTasks or
     * preDownloadQueue, never into the waiting, paused or failed queues. Restored normal tasks
     * therefore do not start until they are added again.
     */
    private void restoreTasks() {
        ObteRelDownloadDao obteRelDownloadDao = new ObteRelDownloadDao(
                ContextHolder.context);
        List<SoftItem2> softItem2s = obteRelDownloadDao.getAllItems();
        if (softItem2s != null && softItem2s.size() > 0) {
            List<SoftItem2> unexistSoftItem2s = new ArrayList<SoftItem2>();
            //添加到内存
            for (SoftItem2 softItem2 : softItem2s) {
                // Any saved state other than FAIL or FINISH becomes PAUSE. For example, a task
                // saved as RUNNING or WAITING comes back as PAUSE.
                if (softItem2.state != TaskState.FAIL) {
                    if (softItem2.state != TaskState.FINISH) {
                        softItem2.state = TaskState.PAUSE;
                    }
                }
                // Priority 0 and 2 tasks go to allTasks; 0 gets both flags true and 2 gets both
                // false. Priority 1 tasks are pre-downloads. Any other priority is skipped without
                // being loaded or reported.
                switch (softItem2.priority) {
                    case 0:
                    case 2:
                        if (softItem2.priority == 2) {
                            softItem2.downloadEnabledFlag = false;
                            softItem2.resumable = false;
                        } else {
                            softItem2.resumable = true;
                            softItem2.downloadEnabledFlag = true;
                        }
                        //判断是否存在
                        if (softItem2.state == TaskState.FINISH
                                && !TextUtils.isEmpty(softItem2.taskKey)
                                && !new File(savePath + File.separator + softItem2.taskKey)
                                        .exists()) {
                            // A FINISH task whose file is gone is not loaded and is reported
                            // through sendObterelUsageList instead.
                            unexistSoftItem2s.add(softItem2);
                            continue;
                        }
                        synchronized (allTasksLock) {
                            if (!allTasks.contains(softItem2)) {
                                // errorCode is rebuilt as a whole percentage so getTaskStatus can
                                // report progress straight away. For example, 3 of 12 downloaded
                                // gives 300 / 12 = 25. When totalSize is 0, the saved errorCode is
                                // kept to avoid dividing by zero.
                                if (softItem2.totalSize != 0) {
                                    softItem2.errorCode = (int) ((softItem2.downloadedSize * 100) /
                                            softItem2.totalSize);
                                }
                                allTasks.add(softItem2);
                            }
                        }
                        break;
                    // A finished pre-download counts only if its file is still under savePath;
                    // otherwise it is reported as missing. A FINISH entry with an empty taskKey is
                    // dropped without a report. Unfinished pre-downloads go back on the queue.
                    case 1:
                        softItem2.downloadEnabledFlag = false;
                        softItem2.resumable = false;
                        //判断是否存在
                        if (softItem2.state == TaskState.FINISH) {
                            synchronized (preDownloadedLock) {
                                if (!preDownloadedTasks.contains(softItem2)) {
                                    if (!TextUtils.isEmpty(softItem2.taskKey)) {
                                        //判断是否存在，不存在删除
                                        if (new File(savePath + File.separator + softItem2.taskKey)
                                                .exists()) {
                                            preDownloadedTasks.add(softItem2);
                                        } else {
                                            unexistSoftItem2s.add(softItem2);
                                        }
                                    }
                                }
                            }
                        } else {
                            synchronized (preDownloadQueueLock) {
                                if (!preDownloadQueue.contains(softItem2)) {
                                    preDownloadQueue.add(softItem2);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Missing-file tasks from both priority groups are sent to the service in one batch.
            // This happens only after every restored item has been examined.
            if (unexistSoftItem2s.size() > 0) {
                BackgroundServiceClient.getInstance()
                        .sendObterelUsageList(unexistSoftItem2s);
            }
        }

    }

    /**
     * 允许预下载，只是设置标志位
     */
    public void enableDownload() {
        // Only flips the flags and starts nothing. Pre-downloads begin on the next
        // scheduleDownloads pass that finds everything idle, for example one started by
        // continuePreDownload.
        downloadEnabled = true;
        resumeFlag.set(true);
    }

    /**
     * This falls back to the directory from FileUtils.getInternalFilesDir when the external lookup
     * throws or returns null. Both paths end in belnonor/apks.
     */
    private void initSavePath() {
        // Only the path string is computed here; no directory is created.
        File file = null;
        try {
            file = Environment.getExternalStorageDirectory();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (file != null) {
            savePath = file.getAbsolutePath() + File.separator + "belnonor" + File.separator + "apks";
        } else {
            savePath = FileUtils.getInternalFilesDir() + File.separator + "belnonor" + File.separator +
                    "apks";
        }
    }

    /**
     * 获得单例
     */
    public static DownloadCenter getInstance() {
        // Double-checked locking. The volatile field makes a fully constructed instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (DownloadCenter.class) {
                if (instance == null) {
                    instance = new DownloadCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 设置apk下载目录
     *
     * @see #getSavePath
     */
    public void setSavePath(String savePath) {
        // The new path applies to later file checks and to the filePath set on tasks enqueued
        // afterwards. Tasks already holding a filePath keep the old one. The service is also told
        // to delete its download records for the new path.
        this.savePath = savePath;
        //清楚底层apk
        BackgroundServiceClient.getInstance().deleteDownloadTask(savePath);
    }

    /**
     * 获取apk下载目录
     *
     * @see #setSavePath
     */
    public String getSavePath() {
        return this.savePath;
    }

    /**
     * @see #removeListener
     */
    public void addListener(DownloadListener2 listener) {
        // Duplicates are rejected through List.contains, so the same listener object, or one equal
        // to it, is added only once.
        synchronized (listenerLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @see #addListener
     */
    public void removeListener(DownloadListener2 listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    /**
     * @param maxConcurrent 最大并发数
     */
    public void setMaxConcurrent(int maxConcurrent) {
        // No range check is made. A value of 0 or less stops scheduleDownloads from starting new
        // normal tasks, and its idle branch is then never reached either. Tasks already running
        // are not touched.
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * @param listener    不接收通知的监听
     * @param downloadIDs 任务ID列表
     * @see #cancelTasks
     */
    public void pauseTasks(DownloadListener2 listener, List<String> downloadIDs) {
        // takeTasks runs on the caller's thread, so the tasks leave every scheduling list before
        // the worker handles PAUSE. Paused tasks stay only in allTasks, with state PAUSE, until
        // they are added again. A null listener means every listener gets onCancel; otherwise the
        // given listener is skipped.
        List<SoftItem2> pauseList = takeTasks(downloadIDs, true);
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.action = TaskAction.PAUSE;
        taskMessage.first = listener;
        taskMessage.second = downloadIDs;
        taskMessage.third = pauseList;
        Message message = workerHandler.obtainMessage();
        message.obj = taskMessage;
        workerHandler.sendMessage(message);
    }

    /**
     * @param listener    不接收通知的监听
     * @param downloadIDs 任务ID列表
     * @see #pauseTasks
     */
    public void cancelTasks(DownloadListener2 listener, List<String> downloadIDs) {
        // Unlike pauseTasks, this defers all list changes to the worker. The CANCEL handler
        // removes the tasks, deletes their files, and skips the given listener when notifying.
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.action = TaskAction.CANCEL;
        taskMessage.first = listener;
        taskMessage.second = downloadIDs;
        Message message = workerHandler.obtainMessage();
        message.obj = taskMessage;
        workerHandler.sendMessage(message);
    }

    /**
     * 把任务从各种队列中删除
     *
     * @param downloadIDs 任务ID列表
     */
    private List<SoftItem2> takeTasks(List<String> downloadIDs, boolean pause) {
        // For each ID the search order is: active maps, then waiting/paused/failed, then the
        // pre-download queue, then allTasks and preDownloadedTasks. The first hit wins. Active
        // maps need an exact key, while the list searches ignore case. IDs found nowhere add
        // nothing to the result.
        List<SoftItem2> tasks = new ArrayList<SoftItem2>();
        for (String downloadID : downloadIDs) {
            SoftItem2 SoftItem2;
            //先在运行中判断
            SoftItem2 = findActiveTask(downloadID);
            // The task is removed from all three active maps because its key is only known to be
            // in one of them; removing an absent key does nothing. The service is not told here;
            // the PAUSE and CANCEL handlers call cancelDownloadTasks.
            if (SoftItem2 != null) {
                SoftItem2.state = TaskState.PAUSE;
                synchronized (runningLock) {
                    runningTasks.remove(downloadID);
                }
                synchronized (highPriorityLock) {
                    highPriorityTasks.remove(downloadID);
                }
                synchronized (preDownloadingLock) {
                    preDownloadingTasks.remove(downloadID);
                }
                tasks.add(SoftItem2);
                continue;
            }
            SoftItem2 = findInWaiting(downloadID);
            if (SoftItem2 != null) {
                SoftItem2.state = TaskState.PAUSE;
                synchronized (waitingLock) {
                    waitingTasks.remove(SoftItem2);
                }
                synchronized (pausedLock) {
                    pausedTasks.remove(SoftItem2);
                }
                synchronized (failedLock) {
                    failedTasks.remove(SoftItem2);
                }
                tasks.add(SoftItem2);
                continue;
            }
            SoftItem2 = findInPreDownloadQueue(downloadID);
            if (SoftItem2 != null) {
                SoftItem2.state = TaskState.PAUSE;
                synchronized (preDownloadQueueLock) {
                    preDownloadQueue.remove(SoftItem2);
                }
                tasks.add(SoftItem2);
            } else {
                //预加载里 直接返回 stop
                SoftItem2 = findInAllTasks(downloadID);
                if (SoftItem2 != null) {
                    tasks.add(SoftItem2);
                }
            }
        }

        return tasks;
    }

    /**
     * 在所有任务和已预下载列表中查找
     *
     * @param downloadID 任务ID
     * @return 任务
     */
    private SoftItem2 findInAllTasks(String downloadID) {
        // allTasks is searched before preDownloadedTasks, ignoring case. The first matching entry
        // is returned; if neither list matches, the result is null.
        synchronized (allTasksLock) {
            for (SoftItem2 SoftItem2 : allTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        synchronized (preDownloadedLock) {
            for (SoftItem2 softItem2 : preDownloadedTasks) {
                if (softItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return softItem2;
                }
            }
        }
        return null;
    }

    /**
     * 把任务从预下载相关列表中移除，并停止其余预下载任务
     */
    private void detachTasks(List<SoftItem2> tasks) {
        // Runs before a task joins the normal or high path, so the same task never stays in a
        // pre-download list too. Tasks taken out of any pre-download list are reported through
        // sendObterelUsageList. A task found in more than one of those lists appears that many
        // times in the report.
        List<SoftItem2> upadteSoftItem2s = new ArrayList<SoftItem2>();
        List<String> tempTaskKeys = new ArrayList<String>();
        for (SoftItem2 softItem2 : tasks) {
            //预加载列表
            synchronized (preDownloadedLock) {
                if (preDownloadedTasks.contains(softItem2)) {
                    upadteSoftItem2s.add(softItem2);
                    preDownloadedTasks.remove(softItem2);
                }
            }
            synchronized (preDownloadQueueLock) {
                if (preDownloadQueue.contains(softItem2)) {
                    upadteSoftItem2s.add(softItem2);
                    preDownloadQueue.remove(softItem2);
                }
            }
            synchronized (preDownloadingLock) {
                // Membership is tested by value with equals, but the entry is removed by taskKey.
                // This works because preDownloadingTasks is always filled with put(taskKey, task).
                if (preDownloadingTasks.containsValue(softItem2)) {
                    upadteSoftItem2s.add(softItem2);
                    tempTaskKeys.add(softItem2.taskKey);
                    preDownloadingTasks.remove(softItem2.taskKey);
                }
            }
        }
        if (upadteSoftItem2s.size() > 0) {
            BackgroundServiceClient.getInstance()
                    .sendObterelUsageList(upadteSoftItem2s);
        }
        upadteSoftItem2s.clear();
        // Every other running pre-download is stopped as well and returned to preDownloadQueue.
        // Its key is cancelled together with those of the detached tasks. After this method,
        // preDownloadingTasks is always empty.
        synchronized (preDownloadingLock) {
            if (preDownloadingTasks.size() > 0) {
                for (Map.Entry<String, SoftItem2> entry : preDownloadingTasks
                        .entrySet()) {
                    tempTaskKeys.add(entry.getKey());
                    upadteSoftItem2s.add(entry.getValue());
                }
            }
        }
        //把预下载列表任务放回预下载队列
        if (upadteSoftItem2s.size() > 0) {
            for (SoftItem2 softItem2 : upadteSoftItem2s) {
                synchronized (preDownloadQueueLock) {
                    if (!preDownloadQueue.contains(softItem2)) {
                        preDownloadQueue.add(softItem2);
                    }
                }
            }
        }
        //删除预下载任务
        BackgroundServiceClient.getInstance()
                .cancelDownloadTasks(tempTaskKeys);
        synchronized (preDownloadingLock) {
            preDownloadingTasks.clear();
        }
    }

    /**
     * @param tasks 任务列表
     * @return 新加入的任务列表
     */
    private List<SoftItem2> enqueueTasks(List<SoftItem2> tasks) {
        // Marks each task WAITING and sets its filePath to savePath plus taskKey. The task is
        // filed into allTasks and removed from pausedTasks and failedTasks. The result holds only
        // tasks that were new to allTasks.
        List<SoftItem2> updateTasks = new ArrayList<SoftItem2>();
        List<SoftItem2> insertTasks = new ArrayList<SoftItem2>();
        for (SoftItem2 task : tasks) {
            task.state = TaskState.WAITING;
            task.filePath = savePath + File.separator + task.taskKey;
            //加入所有列表
            synchronized (allTasksLock) {
                // An existing equal entry is replaced by the new object at the same index, and the
                // old progress is kept. For example, an old task at index 3 with errorCode 40
                // becomes the new object at index 3 with 40. New tasks are inserted at index 0, so
                // allTasks runs newest first.
                if (allTasks.contains(task)) {
                    int index = allTasks.indexOf(task);
                    SoftItem2 oldTask = allTasks.get(index);
                    allTasks.remove(index);
                    task.errorCode = oldTask.errorCode;
                    allTasks.add(index, task);
                    updateTasks.add(task);
                } else {
                    insertTasks.add(task);
                    allTasks.add(0, task);
                }
            }
            //缓存暂停列表
            synchronized (pausedLock) {
                if (pausedTasks.contains(task)) {
                    pausedTasks.remove(task);
                }
            }
            //失败列表
            synchronized (failedLock) {
                if (failedTasks.contains(task)) {
                    failedTasks.remove(task);
                }
            }
        }
        //状态变更
        if (updateTasks.size() > 0) {
            BackgroundServiceClient.getInstance()
                    .sendObterelUninstallList(updateTasks);
        }
        if (insertTasks.size() > 0) {
            //通知增加
            BackgroundServiceClient.getInstance()
                    .sendObterelInstallList(insertTasks);
            synchronized (listenerLock) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onListUpdate(insertTasks);
                    }
                }
            }
        }

        return insertTasks;
    }

    /**
     * 暂停预下载
     */
    public void pausePreDownload() {
        // Runs on the caller's thread. Clearing downloadEnabled keeps scheduleDownloads from
        // restarting pre-downloads until enableDownload is called. Running pre-downloads are
        // marked PAUSE, put back on the queue and cancelled in the service. Normal and high tasks
        // are untouched.
        downloadEnabled = false;
        //停止所有预加载列表
        List<String> tasks = new ArrayList<String>();
        List<SoftItem2> tempSoftItem2s = new ArrayList<SoftItem2>();
        synchronized (preDownloadingLock) {
            if (preDownloadingTasks.size() > 0) {
                for (Map.Entry<String, SoftItem2> entry : preDownloadingTasks
                        .entrySet()) {
                    tasks.add(entry.getKey());
                    entry.getValue().state = TaskState.PAUSE;
                    tempSoftItem2s.add(entry.getValue());
                }
            }
        }
        //放回等待队列
        if (tempSoftItem2s.size() > 0) {
            for (SoftItem2 SoftItem2 : tempSoftItem2s) {
                synchronized (preDownloadQueueLock) {
                    if (!preDownloadQueue.contains(SoftItem2)) {
                        preDownloadQueue.add(SoftItem2);
                    }
                }
            }
        }
        BackgroundServiceClient.getInstance()
                .cancelDownloadTasks(tasks);
        synchronized (preDownloadingLock) {
            preDownloadingTasks.clear();
        }
    }

    /**
     * @param tasks 任务列表
     */
    public void addPreDownloadTasks(List<SoftItem2> tasks) {
        // The CopyOnWriteArrayList copy means later changes to the caller's list do not affect the
        // posted message, and prepareTasks can removeAll from it on the worker. A null list makes
        // the constructor throw, which is caught, so nothing is posted. Pre-downloads skip the
        // storage check.
        List<SoftItem2> temp = null;
        try {
            temp = new CopyOnWriteArrayList<SoftItem2>(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (temp != null && temp.size() > 0) {
            TaskMessage taskMessage = new TaskMessage();
            taskMessage.action = TaskAction.ADD_PREDOWNLOAD_TASK;
            taskMessage.first = temp;
            Message message = workerHandler.obtainMessage();
            message.obj = taskMessage;
            workerHandler.sendMessage(message);
        }
    }

    /**
     * 继续预下载
     */
    public void continuePreDownload() {
        // Runs a scheduling pass on the caller's thread. Pre-downloads start only if that pass
        // finds no normal or high task active and the Wi-Fi and downloadEnabled checks pass.
        Logger.i(TAG, "continuePreDownloadTask");
        //接着下载
        scheduleDownloads();
    }

    /**
     * @param tasks 下载任务列表
     */
    public void addNormalTasks(List<SoftItem2> tasks)
            throws DownloadException, InstallException {
        //一、检测任务完好性
        List<SoftItem2> temp = null;
        // checkStorage runs on the caller's thread before anything is posted, so storage errors
        // reach the caller and no task is queued. A null or empty list posts nothing and throws
        // nothing. The copy holds the same SoftItem2 objects, so the worker's changes to them are
        // visible to the caller.
        try {
            temp = new CopyOnWriteArrayList<SoftItem2>(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //二、检测SD卡
        if (temp != null && temp.size() > 0) {
            checkStorage(temp);
            TaskMessage taskMessage = new TaskMessage();
            taskMessage.action = TaskAction.ADD_NORMAL_TASK;
            taskMessage.first = temp;
            Message message = workerHandler.obtainMessage();
            message.obj = taskMessage;
            workerHandler.sendMessage(message);
        }
    }

    /**
     * Tasks whose iconUrl and summary are both empty are dropped, because sendToDownloader uses
     * those fields as the download URL and extra. Each dropped task gets onCancel, and it is
     * removed from the passed list in place. A null or empty input returns a new empty list.
     */
    private List<SoftItem2> prepareTasks(List<SoftItem2> tasks) {
        List<SoftItem2> prepareTasks = new ArrayList<SoftItem2>();
        //三、检测参数
        if (tasks != null && tasks.size() > 0) {
            for (SoftItem2 SoftItem2 : tasks) {
                SoftItem2.title = StringUtil.nullToEmpty(SoftItem2.title);
                SoftItem2.softId = StringUtil.nullToEmpty(SoftItem2.softId);
                SoftItem2.taskKey = StringUtil.nullToEmpty(SoftItem2.taskKey);
                SoftItem2.iconUrl = StringUtil.nullToEmpty(SoftItem2.iconUrl);
                SoftItem2.summary = StringUtil.nullToEmpty(SoftItem2.summary);
                SoftItem2.versionName = StringUtil.nullToEmpty(SoftItem2.versionName);
                SoftItem2.filePath = StringUtil.nullToEmpty(SoftItem2.filePath);
                SoftItem2.url = StringUtil.nullToEmpty(SoftItem2.url);
                SoftItem2.md5 = StringUtil.nullToEmpty(SoftItem2.md5);
                SoftItem2.extra = StringUtil.nullToEmpty(SoftItem2.extra);
                SoftItem2.extraInfo = StringUtil.nullToEmpty(SoftItem2.extraInfo);
                //没有下载地址的任务无效
                if (TextUtils.isEmpty(SoftItem2.iconUrl)
                        && TextUtils.isEmpty(SoftItem2.summary)) {
                    prepareTasks.add(SoftItem2);
                }
            }
            if (prepareTasks.size() > 0) {
                for (SoftItem2 softItem2 : prepareTasks) {
                    synchronized (listenerLock) {
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                listener.onCancel(softItem2.taskKey);
                            }
                        }
                    }
                }
                tasks.removeAll(prepareTasks);
            }
        } else {
            tasks = prepareTasks;
        }
        return tasks;
    }

    /**
     * <p/>
     * 接口内部注意加锁
     *
     * @param insertTasks 任务列表
     */
    public void addHighTasks(List<SoftItem2> insertTasks)
            throws DownloadException, InstallException {
        // Same pre-check and copy as addNormalTasks, but the posted action sends tasks straight to
        // the downloader without waiting for a free slot. The network callback calls this while
        // holding failedLock; the call only checks storage and posts.
        List<SoftItem2> temp = null;
        try {
            temp = new CopyOnWriteArrayList<SoftItem2>(insertTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (temp != null && temp.size() > 0) {
            checkStorage(temp);
            TaskMessage taskMessage = new TaskMessage();
            taskMessage.action = TaskAction.ADD_HIGHT_TASK;
            taskMessage.first = temp;
            Message message = workerHandler.obtainMessage();
            message.obj = taskMessage;
            workerHandler.sendMessage(message);
        }
    }

    /**
     * 发送到底层下载
     */
    private void sendToDownloader(List<SoftItem2> tempSoftItem2s) {
        // Each task becomes a DownloadItem named by its taskKey. That is why service callbacks and
        // cancelDownloadTasks identify tasks by taskKey. The whole batch goes to the service in
        // one addDownloadTasks call.
        List<DownloadItem> newTaks = new ArrayList<DownloadItem>();
        for (SoftItem2 task : tempSoftItem2s) {
            DownloadItem task2 = new DownloadItem();
            task2.appName = task.taskKey;
            task2.downloadUrl = task.iconUrl;
            task2.extra = task.summary;
            newTaks.add(task2);
        }
        //发送底层
        BackgroundServiceClient.getInstance()
                .addDownloadTasks(newTaks);
    }

    /**
     * @param info 任务列表
     * @throws DownloadException 存储卡不可用
     * @throws InstallException  剩余空间不足
     */
    public void checkStorage(List<SoftItem2> info)
            throws DownloadException, InstallException {
        // The mount check runs first, even for a null or empty list. Then the summed totalSize
        // plus a 10485760 margin must fit in the available space. For example, sizes 3000000 and
        // 2000000 need 15485760; with 15000000 available, InstallException is thrown.
        if (!FileUtils.isExternalStorageMounted()) {
            throw new DownloadException();
        }
        if (info != null && info.size() > 0) {
            StorageInfo.Stats storageStats = new StorageInfo.Stats();
            StorageInfo.fill(storageStats);
            //任务大小
            long taskSize = 0;
            for (SoftItem2 item : info) {
                taskSize += item.totalSize;
            }

            long availBlocks = storageStats.available;
            if (availBlocks < (taskSize + 10 * 1024 * 1024)) {
                throw new InstallException();
            }
        }
    }

    /**
     * 查找等待队列、暂停队列和失败队列
     *
     * @param downloadID 任务ID
     * @return 任务
     */
    private SoftItem2 findInWaiting(String downloadID) {
        // Searches waiting, then paused, then failed, ignoring case, and returns the first match.
        // takeTasks uses it so a pause or cancel can find a task that is queued but not running.
        synchronized (waitingLock) {
            for (SoftItem2 SoftItem2 : waitingTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        synchronized (pausedLock) {
            for (SoftItem2 SoftItem2 : pausedTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        synchronized (failedLock) {
            for (SoftItem2 SoftItem2 : failedTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        return null;
    }

    /**
     * 预加载队列
     *
     * @param downloadID 任务ID
     * @return 任务
     */
    private SoftItem2 findInPreDownloadQueue(String downloadID) {
        //预加载队列
        synchronized (preDownloadQueueLock) {
            for (SoftItem2 softItem2 : preDownloadQueue) {
                if (softItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return softItem2;
                }
            }
        }
        return null;
    }

    /**
     * 查找暂停队列和失败队列
     *
     * @param downloadID 任务ID
     * @return 任务
     */
    private SoftItem2 findInPaused(String downloadID) {
        // Only paused and failed are searched, not waiting. onDownloadFail uses it to find a task
        // that has already left the active maps.
        synchronized (pausedLock) {
            for (SoftItem2 SoftItem2 : pausedTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        synchronized (failedLock) {
            for (SoftItem2 SoftItem2 : failedTasks) {
                if (SoftItem2.taskKey.equalsIgnoreCase(downloadID)) {
                    return SoftItem2;
                }
            }
        }
        return null;
    }

    /**
     * 任务查找
     *
     * @param taskID 任务ID
     * @return 找到的任务
     */
    private SoftItem2 findActiveTask(String taskID) {
        // Uses exact-key map lookups in the order running, high-priority, pre-downloading. Every
        // service callback handler depends on this lookup, so a callback for a key that is in none
        // of these maps is ignored or falls back to another search.
        SoftItem2 task;
        synchronized (runningLock) {
            task = runningTasks.get(taskID);
        }
        if (task == null) {
            synchronized (highPriorityLock) {
                task = highPriorityTasks.get(taskID);
            }
            if (task == null) {
                synchronized (preDownloadingLock) {
                    task = preDownloadingTasks.get(taskID);
                }
            }
        }
        return task;
    }

    /**
     * 处理下载失败
     *
     * @param taskKey 任务ID
     */
    private void onDownloadFail(String taskKey, int errorCode, String extra) {
        // A task found only in paused or failed is marked inWaiting. Such a failure is never
        // reported as an error; the task is paused and listeners get onCancel. If the key is found
        // nowhere, the callback is ignored.
        SoftItem2 task = findActiveTask(taskKey);
        //检测暂停队列中有没有此任务
        boolean inWaiting = false;
        if (task == null) {
            task = findInPaused(taskKey);
            inWaiting = true;
        }
        if (task != null) {
            Logger.e(TAG, "handleDownloadFail notify");
            List<SoftItem2> updateTasks = new ArrayList<SoftItem2>();
            //判断是否有网络
            boolean networkAvailable = NetworkUtil.isNetworkAvailable();
            // A real failure needs both a network and an active task. It is reported, and the
            // state becomes FAIL. The task then leaves the active maps but is filed into no retry
            // list; it stays only in allTasks.
            if (networkAvailable && !inWaiting) {
                reportDownloadFail(task, errorCode, extra);
                task.state = TaskState.FAIL;
            } else {
                task.state = TaskState.PAUSE;
                // Membership is read here, before the removals further down, so the task can be
                // re-filed by its origin: running to pausedTasks, high-priority to failedTasks,
                // pre-downloading to preDownloadQueue.
                boolean inRunning;
                synchronized (runningLock) {
                    inRunning = runningTasks.get(task.taskKey) != null;
                }
                if (inRunning) {
                    //缓存暂停列表
                    synchronized (pausedLock) {
                        if (!pausedTasks.contains(task)) {
                            pausedTasks.add(task);
                        }
                    }
                }
                boolean inHighPriority;
                synchronized (highPriorityLock) {
                    inHighPriority = highPriorityTasks.get(task.taskKey) != null;
                }
                if (inHighPriority) {
                    //失败列表
                    synchronized (failedLock) {
                        if (!failedTasks.contains(task)) {
                            failedTasks.add(task);
                        }
                    }
                }
                boolean inPreDownloading;
                synchronized (preDownloadingLock) {
                    inPreDownloading = preDownloadingTasks.get(task.taskKey) != null;
                }
                if (inPreDownloading) {
                    synchronized (preDownloadQueueLock) {
                        if (!preDownloadQueue.contains(task)) {
                            preDownloadQueue.add(task);
                        }
                    }
                }
            }
            // The new state is persisted in either case. The task is then removed from all three
            // active maps, whichever one held it.
            updateTasks.add(task);
            //状态变更
            BackgroundServiceClient.getInstance()
                    .sendObterelUninstallList(updateTasks);
            synchronized (runningLock) {
                runningTasks.remove(task.taskKey);
            }
            synchronized (highPriorityLock) {
                highPriorityTasks.remove(task.taskKey);
            }
            synchronized (preDownloadingLock) {
                preDownloadingTasks.remove(task.taskKey);
            }
            //通知失败
            synchronized (listenerLock) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        if (networkAvailable && !inWaiting) {
                            listener.onError(taskKey, errorCode, extra);
                        } else {
                            listener.onCancel(taskKey);
                        }
                    }
                }
            }
            //接着下载
            scheduleDownloads();
        }
    }

    /**
     * 处理下载完成
     *
     * @param taskKey      任务ID
     * @param downloadPath 下载路径
     */
    private void onDownloadFinish(String taskKey, String downloadPath) {
        // Only active tasks are handled. A finish callback for a task that was already paused or
        // cancelled is ignored, and its state stays as it was.
        SoftItem2 task = findActiveTask(taskKey);
        if (task != null) {
            List<SoftItem2> updateSoftItem2s = new ArrayList<SoftItem2>();
            task.state = TaskState.FINISH;
            updateSoftItem2s.add(task);
            //更新数据
            BackgroundServiceClient.getInstance()
                    .sendObterelUninstallList(updateSoftItem2s);
            synchronized (runningLock) {
                runningTasks.remove(task.taskKey);
            }
            synchronized (highPriorityLock) {
                highPriorityTasks.remove(task.taskKey);
            }
            synchronized (preDownloadingLock) {
                preDownloadingTasks.remove(task.taskKey);
            }
            // Finished pre-downloads go to preDownloadedTasks. getTaskStatus can then report them
            // as PRE_DOWNLOADED while the file exists.
            if (task.priority == 1) {
                synchronized (preDownloadedLock) {
                    preDownloadedTasks.add(task);
                }
            }
            //icon点击量上报
            reportDownloadSuccess(task);
            //通知完成
            synchronized (listenerLock) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onComplete(taskKey, downloadPath);
                    }
                }
            }
            // The snapshot is taken after the finished task left the active maps, so the notifier
            // sees only the remaining running, high-priority and waiting tasks.
            List<SoftItem2> allTasks = new ArrayList<SoftItem2>();
            synchronized (runningLock) {
                allTasks.addAll(runningTasks.values());
            }
            synchronized (highPriorityLock) {
                allTasks.addAll(highPriorityTasks.values());
            }
            synchronized (waitingLock) {
                allTasks.addAll(waitingTasks);
            }
            //显示通知栏
            ObterelNotifier.getInstance().notifyFinished(task, allTasks);
            //接着下载
            scheduleDownloads();
        }
    }

    /**
     * Runs on the caller's thread and only forwards the package name to onInstall. No list is
     * changed.
     */
    public void notifyDownloadEvent(String pkgName) {
        synchronized (listenerLock) {
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onInstall(pkgName);
                }
            }
        }
    }

    /**
     * 删除已完成或安装中的任务
     */
    public void removeInstalledTask(String pkgName) {
        // Synchronous counterpart of the INSTALL_SUCCESS action. It removes the first FINISH or
        // INSTALLING task whose softId matches ignoring case, then sends onDelete instead of
        // onRetry.
        SoftItem2 task = null;
        synchronized (allTasksLock) {
            for (SoftItem2 item : allTasks) {
                if (item.softId.equalsIgnoreCase(pkgName) && (item.state
                        == TaskState.FINISH
                        || item.state == TaskState.INSTALLING)) {
                    task = item;
                    break;
                }
            }

        }
        //强制删除
        if (task != null) {
            synchronized (allTasksLock) {
                allTasks.remove(task);
            }
            synchronized (listenerLock) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onDelete(task.taskKey);
                    }
                }
            }
        }
    }

    /**
     * @param task 下载完成的任务
     */
    private void reportDownloadSuccess(SoftItem2 task) {
        // Detailed stats are recorded only when task.paused is true. The stat id depends on
        // task.source; OTHER and unknown sources share the OBTEREL_SOFT_LIST id.
        if (task.paused) {
            //计算上报icon
            int mOperator;
            switch (task.source) {
                case OBTEREL_BANNER:
                    mOperator = 30889;
                    break;
                case OBTEREL_SOFT_LIST:
                    mOperator = 30969;
                    break;
                case MORE:
                    mOperator = 30895;
                    break;
                case UPDATE:
                    mOperator = 30937;
                    break;
                case SYNC_INIT:
                    mOperator = 30877;
                    break;
                case TOPIC:
                    mOperator = 30931;
                    break;
                case OTHER:
                    mOperator = 30969;
                    break;
                default:
                    mOperator = 30969;
                    break;

            }
            Logger.i(TAG, "reportDownloadSuccess:" + mOperator);
            // The report key combines the task's entry point, position, softId, extraInfo,
            // layoutType and needInstall flag, and is recorded under the source-specific stat id
            // chosen above.
            String commSoftReportKey = ReportKeyBuilder.buildReportKey(task
                    .entryFrom, task.position, task.softId, task.extraInfo, task
                    .layoutType, task.needInstall);
            PerfStatsDelegate.recordNamed(mOperator, commSoftReportKey);
            //埋点上报
            if (task.autoInstall) {
                //下载后自动安装
                PerfStatsDelegate.recordCount(30734);
                ReportDelegate
                        .reportSoftEvent(3,
                                2,
                                task.title,
                                task.softId,
                                task.url,
                                task.versionCode,
                                task.md5,
                                task.needInstall,
                                false, (int) (task.totalSize * 1024),
                                task.iconUrl);
            } else {
                //用户点击的任务
                PerfStatsDelegate.recordCount(30721);
                if (task.needInstall) {
                    PerfStatsDelegate.recordCount(30763);
                    ReportDelegate
                            .reportSoftEvent(3,
                                    3,
                                    task.title,
                                    task.softId,
                                    task.url,
                                    task.versionCode,
                                    task.md5,
                                    task.needInstall,
                                    false, (int) (task.totalSize * 1024),
                                    task.iconUrl);
                } else {
                    ReportDelegate
                            .reportSoftEvent(3,
                                    1,
                                    task.title,
                                    task.softId,
                                    task.url,
                                    task.versionCode,
                                    task.md5,
                                    task.needInstall,
                                    false, (int) (task.totalSize * 1024),
                                    task.iconUrl);
                }
            }
        } else if (task.priority == 1) {
            PerfStatsDelegate.recordCount(30954);
        }
        ReportDelegate.flushReport();
    }

    /**
     * @param task 下载失败的任务
     */
    private void reportDownloadFail(SoftItem2 task, int errorCode, String extra) {
        // Called only from onDownloadFail, and only when the network is available and the task was
        // active. Its structure matches reportDownloadSuccess, with failure stat ids.
        if (task.paused) {
            //计算上报icon
            int mOperator;
            switch (task.source) {
                case OBTEREL_BANNER:
                    mOperator = 30890;
                    break;
                case OBTEREL_SOFT_LIST:
                    mOperator = 30884;
                    break;
                case MORE:
                    mOperator = 30896;
                    break;
                case UPDATE:
                    mOperator = 30938;
                    break;
                case SYNC_INIT:
                    mOperator = 30878;
                    break;
                case TOPIC:
                    mOperator = 30932;
                    break;
                case OTHER:
                    mOperator = 30884;
                    break;
                default:
                    mOperator = 30884;
                    break;

            }
            Logger.i(TAG, "reportDownloadFail:" + mOperator);
            String commSoftReportKey = ReportKeyBuilder.buildReportKey(task
                    .entryFrom, task.position, task.softId, task.extraInfo, task
                    .layoutType, task.needInstall);
            PerfStatsDelegate.recordNamed(mOperator, commSoftReportKey);
            PerfStatsDelegate.recordCount(30722);
            // The detail record joins the account, taskKey, iconUrl, error code, extra, source and
            // entryFrom with semicolons.
            PerfStatsDelegate
                    .recordNamed(30723, AccountInfoFactory.getAccountInfo()
                            .getAccount() + ";" + task.taskKey + ";"
                            + task.iconUrl + ";" + errorCode + ";" + extra
                            + ";" + task.source + ";" + task.entryFrom);
            //埋点上报
            ReportDelegate
                    .reportSoftEvent(5,
                            task.autoInstall ? 2 : 1,
                            task.title,
                            task.softId,
                            task.url,
                            task.versionCode,
                            task.md5,
                            task.needInstall,
                            true, (int) (task.totalSize * 1024),
                            task.iconUrl);
        } else if (task.priority == 1) {
            PerfStatsDelegate.recordCount(30955);
        }
    }

    /**
     * 处理下载进度回调
     *
     * @param taskKey      任务ID
     * @param progressSize 已下载大小
     * @param totalSize    总大小
     */
    private void onDownloadProgress(String taskKey, long progressSize, long totalSize) {
        // Only active tasks are updated. The size fields are always overwritten, but persistence
        // and listener calls happen only when the whole percentage changes.
        SoftItem2 task = findActiveTask(taskKey);
        if (task != null) {
            task.state = TaskState.RUNNING;
            task.downloadedSize = progressSize;
            task.totalSize = totalSize;
            //进度计算，总大小未知时为0
            int progress = totalSize > 0 ? (int) ((progressSize * 100) / totalSize) : 0;
            //进度变更（整数部分变更）
            if (progress != task.errorCode) {
                task.errorCode = progress;
                List<SoftItem2> updateSoftItem2s = new ArrayList<SoftItem2>();
                updateSoftItem2s.add(task);
                //更新数据
                BackgroundServiceClient.getInstance()
                        .sendObterelUninstallList(updateSoftItem2s);
                synchronized (listenerLock) {
                    for (DownloadListener2 listener : listeners) {
                        if (listener != null) {
                            if (totalSize > 0) {
                                listener.onProgress(taskKey, progress);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理下载开始回调
     *
     * @param taskKey 任务ID
     */
    private void onDownloadStart(String taskKey) {
        // Marks an active task START and sends each listener the same onPause callback used for
        // resumed tasks. Unknown keys are ignored.
        SoftItem2 task = findActiveTask(taskKey);
        if (task != null) {
            task.state = TaskState.START;
            synchronized (listenerLock) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onPause(taskKey);
                    }
                }
            }
        }
    }

    /**
     * 启动下载任务
     */
    private void scheduleDownloads() {
        // Locking on this serializes scheduling passes from the worker, service callbacks and
        // public callers. Two passes therefore cannot both read a free slot and overfill
        // runningTasks.
        synchronized (this) {
            //运行队列
            int runningSize;
            synchronized (runningLock) {
                runningSize = runningTasks.size();
            }
            // Fills free slots from the head of waitingTasks. For example, with maxConcurrent 2,
            // one running and three waiting, one task moves to runningTasks and two keep waiting.
            if (runningSize < maxConcurrent) {
                //启动下载
                List<SoftItem2> waitSoftItem2s = new ArrayList<SoftItem2>();
                while (runningSize < maxConcurrent) {
                    SoftItem2 info = null;
                    synchronized (waitingLock) {
                        info = waitingTasks.poll();
                    }
                    if (info != null) {
                        waitSoftItem2s.add(info);
                        synchronized (runningLock) {
                            runningTasks.put(info.taskKey, info);
                            runningSize++;
                        }
                    } else {
                        break;
                    }
                }
                if (waitSoftItem2s.size() != 0) {
                    // onStart fires only on the change into BEGIN, not on every pass that starts
                    // work.
                    if (state != DownloadState.BEGIN) {
                        state = DownloadState.BEGIN;
                        //通知开始
                        synchronized (listenerLock) {
                            for (DownloadListener2 listener : listeners) {
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }
                        }
                    }
                    sendToDownloader(waitSoftItem2s);
                } else {
                    //检测是否全部下载完成
                    synchronized (runningLock) {
                        // The idle check uses fresh counts. Only when no normal and no
                        // high-priority task is active does it fire onCancelAll, once per change
                        // into PAUSE, and consider pre-downloads.
                        runningSize = runningTasks.size();
                    }
                    int highSize;
                    synchronized (highPriorityLock) {
                        highSize = highPriorityTasks.size();
                    }
                    if (runningSize == 0 && highSize == 0) {
                        if (state != DownloadState.PAUSE) {
                            state = DownloadState.PAUSE;
                            synchronized (listenerLock) {
                                for (DownloadListener2 listener : listeners) {
                                    if (listener != null) {
                                        listener.onCancelAll();
                                    }
                                }
                            }
                        }
                        //检测网络，wifi，并且网络可用则开启预加载，不可用则直接返回
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) ContextHolder.context
                                        .getSystemService(
                                                Context.CONNECTIVITY_SERVICE);
                        // Only the Wi-Fi network's state counts here. If getNetworkInfo returns
                        // null, the state stays UNKNOWN and no pre-download starts.
                        NetworkInfo wifi = connectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
                        if (wifi != null) {
                            wifiState = wifi.getState();
                        }
                        //判断仅presoft
                        if (downloadEnabled
                                && wifiState != null
                                && wifiState.equals(NetworkInfo.State.CONNECTED)
                                && NetworkUtil.isNetworkAvailable()) {

                            //预加载
                            schedulePreDownloads();
                        }
                    }
                }
            }
            // The notifier is updated on every pass, including passes where all slots were already
            // full, with running, high-priority and waiting tasks in that order.
            List<SoftItem2> allTasks = new ArrayList<SoftItem2>();
            synchronized (runningLock) {
                for (SoftItem2 softItem2 : runningTasks.values()) {
                    allTasks.add(softItem2);
                }
            }
            synchronized (highPriorityLock) {
                for (SoftItem2 softItem2 : highPriorityTasks.values()) {
                    allTasks.add(softItem2);
                }
            }
            synchronized (waitingLock) {
                allTasks.addAll(waitingTasks);
            }
            ObterelNotifier.getInstance().notifyDownloading(allTasks);
        }
    }

    /**
     * 预下载
     */
    private void schedulePreDownloads() {
        // Uses its own count against maxConcurrent. For example, with maxConcurrent 2, no
        // pre-download running and five queued, two start and three stay queued.
        Logger.i(TAG, "operatePreDownloadTask");
        int size = 0;
        synchronized (preDownloadingLock) {
            size = preDownloadingTasks.size();
        }
        if (size < maxConcurrent) {
            List<SoftItem2> waitSoftItem2s = new ArrayList<SoftItem2>();
            while (size < maxConcurrent) {
                SoftItem2 softItem2 = null;
                //预加载列表申请
                synchronized (preDownloadQueueLock) {
                    softItem2 = preDownloadQueue.poll();
                }

                if (softItem2 != null) {
                    waitSoftItem2s.add(softItem2);
                    synchronized (preDownloadingLock) {
                        preDownloadingTasks.put(softItem2.taskKey,
                                softItem2);
                        size++;
                    }
                } else {
                    break;
                }
            }
            if (waitSoftItem2s.size() != 0) {
                sendToDownloader(waitSoftItem2s);
            }
        }
    }

    /**
     * 获取已预加载列表
     *
     * @return 预加载列表
     */
    public List<SoftItem2> getPreDownloadedTasks() {
        // Returns new SoftItem2 objects built from entries whose file still exists. Entries whose
        // file is gone are reported through sendObterelUsageList and dropped from
        // preDownloadedTasks.
        List<SoftItem2> items = new ArrayList<SoftItem2>();
        List<SoftItem2> SoftItem2s = new ArrayList<SoftItem2>();
        synchronized (preDownloadedLock) {
            for (SoftItem2 softItem2 : preDownloadedTasks) {
                if (new File(savePath + File.separator + softItem2.taskKey)
                        .exists()) {
                    items.add(new SoftItem2(softItem2));
                } else {
                    SoftItem2s.add(softItem2);
                }
            }
        }
        //更新数据
        if (SoftItem2s.size() > 0) {
            BackgroundServiceClient.getInstance()
                    .sendObterelUsageList(SoftItem2s);
            //删除无效数据
            synchronized (preDownloadedLock) {
                preDownloadedTasks.removeAll(SoftItem2s);
            }
        }
        return items;
    }

    /**
     * 获取预加载中列表
     *
     * @return 预加载中列表
     */
    public List<SoftItem2> getPreDownloadingTasks() {
        // Returns new SoftItem2 objects built from the entries running at the moment of the call;
        // later changes to the map are not reflected.
        List<SoftItem2> items = new ArrayList<SoftItem2>();
        synchronized (preDownloadingLock) {
            for (Map.Entry<String, SoftItem2> entry : preDownloadingTasks
                    .entrySet()) {
                items.add(new SoftItem2(entry.getValue()));
            }
        }
        return items;
    }

    /**
     * 获取预加载队列列表
     *
     * @return 预加载队列列表
     */
    public List<SoftItem2> getPreDownloadQueue() {
        List<SoftItem2> items = new ArrayList<SoftItem2>();
        synchronized (preDownloadQueueLock) {
            for (SoftItem2 softItem2 : preDownloadQueue) {
                items.add(new SoftItem2(softItem2));
            }
        }
        return items;
    }

    /**
     * 获取普通队列
     *
     * @return 普通队列
     */
    public List<SoftItem2> getNormalTasks() {
        // Only priority-0 tasks are included, so restored priority-2 tasks are left out even
        // though they sit in allTasks.
        List<SoftItem2> items = new ArrayList<SoftItem2>();
        synchronized (allTasksLock) {
            for (SoftItem2 softItem2 : allTasks) {
                if (softItem2.priority == 0) {
                    items.add(new SoftItem2(softItem2));
                }
            }
        }
        return items;
    }

    /**
     * The install is matched on the worker thread, in order with earlier add, pause and cancel
     * messages.
     */
    public void notifyInstallSuccess(String packageName) {
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.action = TaskAction.INSTALL_SUCCESS;
        taskMessage.first = packageName;
        Message message = workerHandler.obtainMessage();
        message.obj = taskMessage;
        workerHandler.sendMessage(message);
    }

    /**
     * 获取任务的状态
     *
     * @param taskKey 任务唯一标识
     * @return 任务状态
     */
    public TaskStatus getTaskStatus(String taskKey) {
        // message always holds the expected file path, even when the key is empty or unknown. A
        // task in allTasks reports its own state and progress. Otherwise an existing file gives
        // FINISH, or PRE_DOWNLOADED if the task is in preDownloadedTasks, both with errorCode 100.
        // With no file the result is NORMAL with errorCode 0.
        TaskStatus taskStatus = new TaskStatus();
        taskStatus.message = savePath + File.separator + taskKey;
        //判断
        if (TextUtils.isEmpty(taskKey)) {
            taskStatus.state = TaskState.NORMAL;
            return taskStatus;
        }
        //判断是否在所有列表中
        synchronized (allTasksLock) {
            for (SoftItem2 softItem2 : allTasks) {
                if (taskKey.equalsIgnoreCase(softItem2.taskKey)) {
                    taskStatus.state = softItem2.state;
                    taskStatus.errorCode = softItem2.errorCode;
                    return taskStatus;
                }
            }
        }
        //判断文件是否存在
        if (new File(savePath + File.separator + taskKey).exists()) {
            //判断是否在预加载列表中
            synchronized (preDownloadedLock) {
                for (SoftItem2 softItem2 : preDownloadedTasks) {
                    if (softItem2.taskKey.equalsIgnoreCase(taskKey)) {
                        taskStatus.state = TaskState.PRE_DOWNLOADED;
                        taskStatus.errorCode = 100;
                        return taskStatus;
                    }
                }
            }
            taskStatus.state = TaskState.FINISH;
            taskStatus.errorCode = 100;
        } else {
            taskStatus.state = TaskState.NORMAL;
            taskStatus.errorCode = 0;
        }
        return taskStatus;

    }

    /**
     * Scheduling phase used by scheduleDownloads to fire onStart and onCancelAll only on
     * transitions. It starts as INIT, so the first pass that starts work, or the first idle pass,
     * always fires.
     */
    enum DownloadState {
        INIT, BEGIN, PAUSE
    }

    /**
     * 下载工作线程
     */
    private class DownloadHandler extends HandlerThread implements Handler.Callback {

        public DownloadHandler(String name) {
            super(name);
        }

        /**
         * Returning false lets the Handler also run its own handleMessage, which does nothing for
         * a plain Handler. A message whose obj is null is ignored.
         */
        @Override
        public boolean handleMessage(Message msg) {
            TaskMessage taskMessage = (TaskMessage) msg.obj;
            if (taskMessage != null) {
                switch (taskMessage.action) {
                    case ADD_NORMAL_TASK: {
                        // The cast relies on the add methods always putting a List of SoftItem2 in
                        // first.
                        List<SoftItem2> tasks = (List<SoftItem2>) taskMessage.first;
                        List<SoftItem2> prepareSoftItem2s = prepareTasks(tasks);
                        if (prepareSoftItem2s.size() > 0) {
                            //从预下载相关列表中移除
                            detachTasks(prepareSoftItem2s);
                            //加入所有任务列表
                            enqueueTasks(prepareSoftItem2s);
                            //删除重复
                            List<SoftItem2> removeItem = new ArrayList<SoftItem2>();
                            // Tasks already in waitingTasks are not queued twice. enqueueTasks has
                            // already refreshed their state and their place in allTasks.
                            synchronized (waitingLock) {
                                for (SoftItem2 softItem2 : prepareSoftItem2s) {
                                    if (waitingTasks.contains(softItem2)) {
                                        removeItem.add(softItem2);
                                    }
                                }
                            }
                            prepareSoftItem2s.removeAll(removeItem);
                            synchronized (waitingLock) {
                                waitingTasks.addAll(prepareSoftItem2s);
                            }
                            //接着下载
                            scheduleDownloads();
                        }
                        break;
                    }
                    // High-priority tasks skip waitingTasks and the maxConcurrent cap. They are
                    // recorded in highPriorityTasks and sent to the downloader at once, so no
                    // scheduling pass runs here.
                    case ADD_HIGHT_TASK: {
                        List<SoftItem2> tasks = (List<SoftItem2>) taskMessage.first;
                        List<SoftItem2> prepareSoftItem2s = prepareTasks(tasks);
                        if (prepareSoftItem2s.size() > 0) {
                            //从预下载相关列表中移除
                            detachTasks(prepareSoftItem2s);
                            //加入所有任务列表
                            enqueueTasks(prepareSoftItem2s);
                            //删除重复
                            synchronized (highPriorityLock) {
                                // Tasks already present in highPriorityTasks are dropped from this
                                // batch, so an equal task is not sent to the downloader twice.
                                if (highPriorityTasks.size() > 0) {
                                    for (Map.Entry<String, SoftItem2> entry : highPriorityTasks
                                            .entrySet()) {
                                        SoftItem2 item = entry.getValue();
                                        if (item != null && prepareSoftItem2s
                                                .contains(item)) {
                                            prepareSoftItem2s.remove(item);
                                        }
                                    }
                                }
                            }
                            for (SoftItem2 task : prepareSoftItem2s) {
                                //保留
                                synchronized (highPriorityLock) {
                                    highPriorityTasks.put(task.taskKey, task);
                                }
                            }
                            sendToDownloader(prepareSoftItem2s);
                        }
                        break;
                    }
                    // Pre-downloads are not detached, not added to allTasks and not checked for
                    // duplicates in the queue. They get a filePath, are announced to the service,
                    // and wait for an idle scheduling pass.
                    case ADD_PREDOWNLOAD_TASK:
                        List<SoftItem2> tasks = (List<SoftItem2>) taskMessage.first;
                        List<SoftItem2> prepareSoftItem2s = prepareTasks(tasks);
                        if (prepareSoftItem2s.size() > 0) {
                            for (SoftItem2 softItem2 : prepareSoftItem2s) {
                                softItem2.filePath = savePath + File.separator + softItem2.taskKey;
                            }
                            synchronized (preDownloadQueueLock) {
                                preDownloadQueue.addAll(prepareSoftItem2s);
                            }
                            //通知增加
                            BackgroundServiceClient.getInstance()
                                    .sendObterelInstallList(prepareSoftItem2s);
                            //接着下载
                            scheduleDownloads();
                        }
                        break;
                    // The task lists were already changed by takeTasks on the caller's thread. The
                    // worker only cancels in the service, notifies listeners, persists the paused
                    // tasks and starts waiting work. Every ID, found or not, gets onCancel.
                    case PAUSE: {
                        DownloadListener2 listenerTemp = (DownloadListener2) taskMessage.first;
                        List<String> downloadIDs = (List<String>) taskMessage.second;
                        List<SoftItem2> pauseList = (List<SoftItem2>) taskMessage.third;
                        if (downloadIDs != null && downloadIDs.size() > 0) {
                            BackgroundServiceClient.getInstance()
                                    .cancelDownloadTasks(downloadIDs);
                            for (String id : downloadIDs) {
                                synchronized (listenerLock) {
                                    for (DownloadListener2 listener : listeners) {
                                        // Listeners are compared by identity. The one passed to
                                        // pauseTasks is skipped, and null means nobody is skipped.
                                        if (listener != null && (listenerTemp == null
                                                || listenerTemp != listener)) {
                                            listener.onCancel(id);
                                        }
                                    }
                                }
                            }
                            //更新数据
                            BackgroundServiceClient.getInstance()
                                    .sendObterelUninstallList(pauseList);
                            //接下载
                            scheduleDownloads();
                        }
                        break;
                    }
                    // Cancelling removes the tasks from every list, including allTasks, and
                    // deletes their files. Listeners get one onCancelList for the whole batch, and
                    // the removed tasks are reported through sendObterelUsageList.
                    case CANCEL: {
                        DownloadListener2 listenerTemp = (DownloadListener2) taskMessage.first;
                        List<String> downloadIDs = (List<String>) taskMessage.second;
                        if (downloadIDs != null && downloadIDs.size() > 0) {
                            BackgroundServiceClient.getInstance()
                                    .cancelDownloadTasks(downloadIDs);
                            List<SoftItem2> removeList = takeTasks(downloadIDs, false);
                            synchronized (allTasksLock) {
                                allTasks.removeAll(removeList);
                            }
                            //删除文件
                            for (String taskKey : downloadIDs) {
                                // A file is deleted for every requested ID, even for IDs that
                                // matched no task in memory.
                                File file = new File(savePath + File.separator + taskKey);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            synchronized (listenerLock) {
                                for (DownloadListener2 listener : listeners) {
                                    if (listener != null && (listenerTemp == null
                                            || listenerTemp != listener)) {
                                        listener.onCancelList(downloadIDs);
                                    }
                                }
                            }
                            //更新数据
                            BackgroundServiceClient.getInstance()
                                    .sendObterelUsageList(removeList);
                            //接着下载
                            scheduleDownloads();
                        }
                        break;
                    }
                    // Removes the first FINISH or INSTALLING task whose softId matches the package
                    // ignoring case, then sends onRetry for it. An empty package name or no match
                    // changes nothing.
                    case INSTALL_SUCCESS: {
                        String pkgName = (String) taskMessage.first;
                        if (!TextUtils.isEmpty(pkgName)) {
                            SoftItem2 task = null;
                            synchronized (allTasksLock) {
                                for (SoftItem2 item : allTasks) {
                                    if (item.softId != null && item.softId
                                            .equalsIgnoreCase(pkgName) && (item.state
                                            == TaskState.FINISH
                                            || item.state == TaskState.INSTALLING)) {
                                        task = item;
                                        break;
                                    }
                                }
                            }
                            if (task != null) {
                                //完成，直接删除
                                synchronized (allTasksLock) {
                                    allTasks.remove(task);
                                }
                                synchronized (listenerLock) {
                                    for (DownloadListener2 listener : listeners) {
                                        if (listener != null) {
                                            listener.onRetry(task.taskKey);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return false;
        }
    }

}
