/*
 * Receives report intents on the IntentService worker thread and reads the NewsMazuReportInfo
 * extra to choose a path. ADD stores that one record in MazuReportStore, and only while
 * UploadLock.lock() has returned true. UPLOAD gives the work to a new ReportUploader, which takes
 * the same lock on its own thread. Each path releases the lock through UploadLock.unlock2().
 */
package com.tencent.belnonor.apps.news.mazureport.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.AppContext;
import app.news.store.MazuReportStore;
import app.ids.UploadLock;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.news.object.NewsMazuReportInfo;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 资讯上报服务
 */

public class NewsMazuReportUploadIntentService extends IntentService {
    private static final String logTag = "NewsMazuReportUploadIntentService";

    public NewsMazuReportUploadIntentService(String name) {
        super(name);
    }

    public NewsMazuReportUploadIntentService() {
        super("NewsMazuReportUploadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The foreground step runs before the superclass queues the intent for onHandleIntent.
        ServiceStarter.startForegroundIfNeeded(intent, this);
        super.onStartCommand(intent, flags, startId);
        // Once the system kills the service, it does not restart it with a null intent, so any
        // queued work that has not run is dropped.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileLog.logDebug(logTag, "onHandleIntent");

        if (intent == null) {
            return;
        }
        // Without the app's class loader, getParcelableExtra may fail to find the
        // NewsMazuReportInfo class while unmarshalling.
        intent.setExtrasClassLoader(NewsMazuReportInfo.class.getClassLoader());

        NewsMazuReportInfo reportInfo = intent.getParcelableExtra("softwareobject");
        if (reportInfo == null) {
            return;
        }
        switch (reportInfo.operation) {
            case ADD:
                FileLog.logInfo(logTag, "onHandleIntent ADD");
                addReport(reportInfo);
                break;
            case UPLOAD:
                FileLog.logInfo(logTag, "onHandleIntent UPLOAD");
                // Returns as soon as the upload message is posted; the upload, the store cleanup
                // and the unlock all happen later on the uploader's thread.
                uploadReports();
                break;
        }
    }

    /**
     * 添加上报信息
     *
     * @param reportInfo 上报信息
     */
    private void addReport(NewsMazuReportInfo reportInfo) {
        // Tracks whether the lock was really taken, so the finally block unlocks only what this
        // call acquired.
        boolean locked = false;
        try {
            locked = UploadLock.lock();
            if (!locked) {
                FileLog.logInfo(logTag, "execAddV2 lock not acquired");
                return;
            }

            FileLog.logInfo(logTag, "execAddV2 lock");

            MazuReportStore mazuReportStore = new MazuReportStore(AppContext.context);
            if (reportInfo != null) {
                mazuReportStore.addReport(reportInfo);
            }
        } catch (Exception e) {
            // An exception is printed and swallowed, and the lock is still released by the finally
            // block below.
            e.printStackTrace();
        } finally {
            if (locked) {
                FileLog.logInfo(logTag, "execAddV2 unlock");
                UploadLock.unlock2();
            }
        }
    }

    /**
     * 上传上报数据
     */
    private void uploadReports() {
        FileLog.logInfo(logTag, "execUploadV2()");
        new ReportUploader().upload();
    }
}
