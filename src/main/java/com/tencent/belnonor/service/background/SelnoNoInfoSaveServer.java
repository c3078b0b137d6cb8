/*
 * Reads a list of DownloadItem objects from the Bundle key key_list of each message whose what is
 * 8211, and applies the action chosen by arg1 to every item: 2 adds, 3 deletes, 4 updates and 5
 * updates only the URL. Each item gets its own DownloadInfoSaveTask whose execute() is called in
 * list order inside the loop; the TaskQueue built in the constructor is not given these tasks.
 * Failures while reading are logged, and failures while saving go to CrashReport with a tag naming
 * the action.
 */
package com.tencent.belnonor.service.background;

import android.os.Bundle;
import android.os.Message;

import app.install.report2.DownloadInfoSaveTask;
import app.install.report2.TaskQueue;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Background server that turns download-item messages into database tasks, each run before the
 * next message (the download request that follows stores its download id in the item's row).
 */
public class SelnoNoInfoSaveServer extends BackgroundServer {
    private List<DownloadItem> pendingItems = new ArrayList<>();
    private TaskQueue dbManager;
    private boolean saveOnExit;
    private final TaskQueue.Callback foregroundListener = new TaskQueue.Callback() {
        @Override
        public void onIdle() {
            if (saveOnExit) SelnoNoInfoSaveServer.this.sendRegisterAck();
        }
    };

    /**
     * Each server instance gets its own queue and idle callback, set up once here.
     */
    public SelnoNoInfoSaveServer() {
        dbManager = new TaskQueue();
        dbManager.setCallback(foregroundListener);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message or any other what value returns before anything is logged.
        if (null == msg || msg.what != 8211) {
            return;
        }
        List<DownloadItem> item_list = null;
        FileLog.logInfo("SelnoNoInfoSaveServer", "handleForegroundMessage() msg = " + msg.arg1);
        // arg1 values other than 2, 3, 4 and 5 match no case and the message is ignored.
        switch (msg.arg1) {
            case 2:
                try {
                    Bundle b = msg.getData();
                    // The Bundle needs this class loader to rebuild DownloadItem objects from the
                    // parcel; without it the read can fail, and that failure would only be logged.
                    b.setClassLoader(SelnoNoInfoSaveServer.class.getClassLoader());
                    item_list = b.getParcelableArrayList("key_list");
                } catch (Exception e) {
                    FileLog.logError("SelnoNoInfoSaveServer", e.toString());
                }
                // A failed or absent read is logged and the message is dropped with nothing
                // stored.
                if (null == item_list) {
                    return;
                }
                try {
                    // An empty list runs no task and just reaches the break.
                    for (DownloadItem item : item_list) {
                        FileLog.logInfo("SelnoNoInfoSaveServer", "插入：" + item.packageName + " " + item.appName);
                        DownloadInfoSaveTask task = new DownloadInfoSaveTask();
                        task.setItem(item);
                        task.setAction(DownloadInfoSaveTask.DownloadSaveAction.ADD);
                        task.execute();
                    }
                } catch (Exception e) {
                    // Items stored before the failure stay stored; the rest of the list is
                    // skipped.
                    CrashReport.handleCatchException(Thread.currentThread(), e, "insert", (byte[]) null);
                }
                break;
            case 3:
                // a failure while logging the read error is reported as well
                try {
                    // Unlike cases 2, 4 and 5, the read, the null check and the loop all sit in
                    // one outer try, so any failure in the loop is reported under the tag delete.
                    try {
                        Bundle b = msg.getData();
                        b.setClassLoader(SelnoNoInfoSaveServer.class.getClassLoader());
                        item_list = b.getParcelableArrayList("key_list");
                    } catch (Exception e) {
                        FileLog.logError("SelnoNoInfoSaveServer", e.toString());
                    }
                    if (null == item_list) {
                        // Returning from inside the try leaves the method with no delete done.
                        return;
                    }

                    // Deletes run one item at a time; an exception ends the loop and earlier
                    // deletes stay done.
                    for (DownloadItem item : item_list) {
                        FileLog.logInfo("SelnoNoInfoSaveServer", "删除：" + item.packageName + " " + item.appName);

                        DownloadInfoSaveTask task = new DownloadInfoSaveTask();
                        task.setItem(item);
                        task.setAction(DownloadInfoSaveTask.DownloadSaveAction.DEL);
                        task.execute();
                    }
                } catch (Exception e) {
                    CrashReport.handleCatchException(Thread.currentThread(), e, "delete", (byte[]) null);
                }
                break;
            // Same read-then-loop shape as case 2, but each task gets the UPDATE action and the
            // item's status is logged as well.
            case 4:
                try {
                    Bundle b = msg.getData();
                    b.setClassLoader(SelnoNoInfoSaveServer.class.getClassLoader());
                    item_list = b.getParcelableArrayList("key_list");
                } catch (Exception e) {
                    FileLog.logError("SelnoNoInfoSaveServer", e.toString());
                }
                if (null == item_list) {
                    return;
                }
                try {
                    for (DownloadItem item : item_list) {
                        FileLog.logInfo("SelnoNoInfoSaveServer", "更新：" + item.packageName + " " + item.appName + " item.state:" + item.status);

                        DownloadInfoSaveTask task = new DownloadInfoSaveTask();
                        task.setItem(item);
                        task.setAction(DownloadInfoSaveTask.DownloadSaveAction.UPDATE);
                        task.execute();
                    }
                } catch (Exception e) {
                    // Case 5 reports with this same update tag, so a crash report's tag alone
                    // doesn't tell an UPDATE failure from a JUSTUPDATEURL one.
                    CrashReport.handleCatchException(Thread.currentThread(), e, "update", (byte[]) null);
                }
                break;
            // Differs from case 4 only in the JUSTUPDATEURL action; the log text and crash tag are
            // the same.
            case 5:
                try {
                    Bundle b = msg.getData();
                    b.setClassLoader(SelnoNoInfoSaveServer.class.getClassLoader());
                    item_list = b.getParcelableArrayList("key_list");
                } catch (Exception e) {
                    FileLog.logError("SelnoNoInfoSaveServer", e.toString());
                }
                if (null == item_list) {
                    return;
                }
                try {
                    for (DownloadItem item : item_list) {
                        FileLog.logInfo("SelnoNoInfoSaveServer", "更新：" + item.packageName + " " + item.appName + " item.state:" + item.status);

                        DownloadInfoSaveTask task = new DownloadInfoSaveTask();
                        task.setItem(item);
                        task.setAction(DownloadInfoSaveTask.DownloadSaveAction.JUSTUPDATEURL);
                        task.execute();
                    }
                } catch (Exception e) {
                    CrashReport.handleCatchException(Thread.currentThread(), e, "update", (byte[]) null);
                }
                break;
        }
    }
}
