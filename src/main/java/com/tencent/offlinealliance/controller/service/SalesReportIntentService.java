package com.tencent.offlinealliance.controller.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.util4.ServiceStarter;
import offline.alliance.report.PelneVioReporter;
import report.callback.ReportCallbacks;
import sales.logstore.SalesLogManager;

/**
 * Uploads the stored offline-alliance (sales) usage logs on a worker thread. Each start sends
 * every log in the sales log table; the logs are deleted once the server has taken them, and kept
 * for the next start when the report fails. An intent may carry the record just stored under
 * "OBJ"; it is already in the table, so it goes out with the rest.
 */
public class SalesReportIntentService extends IntentService {

    private static final String TAG = "SalesReportIntentService";

    public SalesReportIntentService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ServiceStarter.startForegroundIfNeeded(intent, this);
        super.onStartCommand(intent, flags, startId);
        // Once the process is killed, the system does not restart the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final List<SalesUsageInfoEntity> logs = SalesLogManager.getInstance().getAllLogs();
        if (logs == null || logs.isEmpty()) {
            FileLog.logInfo(TAG, "no sales logs to report");
            return;
        }
        FileLog.logInfo(TAG, "report sales logs: " + logs.size());
        new PelneVioReporter().report(logs, new ReportCallbacks.ResultListener() {
            @Override
            public void onSuccess() {
                FileLog.logInfo(TAG, "report success, delete " + logs.size());
                SalesLogManager.getInstance().deleteLogs(logs, null);
            }

            @Override
            public void onFailure(int errorCode) {
                // The logs stay in the table and go out with the next report.
                FileLog.logInfo(TAG, "report failed: " + errorCode);
            }
        });
    }
}
