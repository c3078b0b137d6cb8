/*
 * Static methods build a request Bundle on the caller's thread and start this service with it;
 * onHandleIntent then unpacks the Bundle on the worker thread and runs the matching NoBuriedDao
 * call. A log whose time2 is -1 is held back from uploads: removeMarkedLogs drops it from the list
 * given to LogUploader, and the delete after a successful upload keeps rows whose time2 is -1.
 * Example: reportLog(5, 1000, -1) stores a row, and a report leaves it in place. updateLogTime(5,
 * 2000) then fills in time2, and the next successful report uploads and deletes the row.
 */
package com.tencent.belnonor.common.nordebex.ext.store;

import android.app.IntentService;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.elmezo.LogUploader;
import app.util4.ServiceStarter;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentService that stores and uploads page timing logs. Every request is a Bundle under
 * NordeBex_NoBuried_2, and its NORDEBEX_MESSAGE_type selects the action: 1001 adds a log, 1011 updates
 * time2 for a ui_id, and 2001 uploads and then deletes. IntentService handles intents one at a
 * time on its worker thread, so the lazily built dao and uploader are never created twice.
 */
public final class NoBuriedReportService extends IntentService {

    /**
     * Created on first use and reused for later intents handled by this service instance.
     */
    private NoBuriedDao dao;
    private LogUploader uploader;

    public NoBuriedReportService(final String name) {
        super(name);
    }

    public NoBuriedReportService() {
        super("NoBuriedReportService");
    }

    public static void requestReport() {
        sendReportRequest();
    }

    /**
     * Device fields are filled in by buildLog at call time, and the finished record travels in the
     * Bundle as a Parcelable.
     */
    public static void reportLog(final int ui_id, final long time1, final long time2) {
        NoBuriedLog noBuriedLog = buildLog(ui_id, time1, time2);
        Bundle bundle = new Bundle();
        bundle.putInt("NORDEBEX_MESSAGE_type", 1001);
        bundle.putParcelable("key_msg_add", noBuriedLog);
        sendToService(bundle);
    }

    /**
     * Passing -100 for either value makes the service ignore the request, because onHandleIntent
     * uses -100 to mark a missing key.
     */
    public static void updateLogTime(final int ui_id, final long time2) {
        Bundle bundle = new Bundle();
        bundle.putInt("NORDEBEX_MESSAGE_type", 1011);
        bundle.putInt("key_msg_update_ui_id", ui_id);
        bundle.putLong("key_msg_update_time2", time2);
        sendToService(bundle);
    }

    private static void sendReportRequest() {
        Bundle bundle = new Bundle();
        bundle.putInt("NORDEBEX_MESSAGE_type", 2001);
        sendToService(bundle);
    }

    /**
     * AppContext.context must be set before any static request method runs. A start failure is
     * printed and swallowed, so that request is lost.
     */
    private static void sendToService(final Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("NordeBex_NoBuried_2", bundle);
        intent.setClass(AppContext.context, NoBuriedReportService.class);
        try {
            ServiceStarter.startServiceSafely(AppContext.context, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ServiceStarter.startForegroundIfNeeded(intent, this);
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY replaces the value from IntentService's onStartCommand, so the system
        // does not restart the service after killing it unless new start requests arrive.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        FileLog.logDebug("NoBuriedReportService", "NoBuriedReportService.onHandleIntent");
        if(intent == null){
            return;
        }
        Bundle bundle = null;
        try {
            bundle = intent.getBundleExtra("NordeBex_NoBuried_2");
            if (bundle == null) {
                return;
            }
        } catch (Exception e) {
            // The read failure is reported through CrashReport before the retry below; if the
            // retry throws BadParcelableException the intent is dropped.
            CrashReport.handleCatchException(Thread.currentThread(), e, "NoBuriedReportService", null);
            e.printStackTrace();
            // Retry with the framework class loader
            try {
                intent.setExtrasClassLoader(Bundle.class.getClassLoader());
                bundle = intent.getBundleExtra("NordeBex_NoBuried_2");
            } catch (BadParcelableException badParcelableException) {
                badParcelableException.printStackTrace();
                bundle = null;
            }

        }
        if (bundle == null) {
            return;
        }
        // A missing type reads as 0 and matches no case, so such an intent is ignored.
        int type = bundle.getInt("NORDEBEX_MESSAGE_type");
        switch (type) {
            case 1001:
                try {
                    // A null record is skipped without opening the database.
                    NoBuriedLog log = (NoBuriedLog) bundle.getParcelable("key_msg_add");
                    if (log != null) {
                        if (dao == null) {
                            dao = new NoBuriedDao(AppContext.context);
                        }
                        FileLog.logInfo("NoBuriedReportService", "onHandleIntent.HANDLER_MSG_ADD_LOG = " + log.uiId + ":" + log.time1 + ":" + log.time2);
                        dao.insertLog(log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2001:
                try {
                    if (dao == null) {
                        dao = new NoBuriedDao(AppContext.context);
                    }
                    // queryAllLogs returns null for an empty table or a failed query, and
                    // removeMarkedLogs leaves a null list untouched.
                    List<NoBuriedLog> list = dao.queryAllLogs();
                    removeMarkedLogs(list);
                    // upload
                    if (uploader == null) {
                        uploader = new LogUploader();
                    }
                    // Rows are deleted only when upload returns true; on false every row stays for
                    // the next report.
                    boolean result = uploader.upload(list);
                    if (result) {
                        //删除已保存在本地的点控数据
                        deleteAllLogs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1011:
                try {
                    int update_ui_id = bundle.getInt("key_msg_update_ui_id", -100);
                    long update_time = bundle.getLong("key_msg_update_time2", -100L);
                    if(update_ui_id == -100 || update_time == -100L){
                        return;
                    }
                    if (dao == null) {
                        dao = new NoBuriedDao(AppContext.context);
                    }
                    dao.updateLogTime(update_ui_id, update_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void deleteAllLogs() {
        try {
            FileLog.logInfo("NoBuriedReportService", "deleteAllLog() start");
            if (dao == null) {
                dao = new NoBuriedDao(AppContext.context);
            }
            // Passing -1 keeps the rows whose time2 is still -1, the same rows removeMarkedLogs
            // held back from the upload, so those rows are not lost.
            dao.deleteLogsExcept(-1L);
            FileLog.logInfo("NoBuriedReportService", "deleteAllLog() end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device fields are read at call time; imsi is read only when PrivacyDialogActivity.hasAllowed
     * returns true and is otherwise stored as an empty string.
     */
    private static NoBuriedLog buildLog(final int ui_id, final long time1, final long time2) {
        NoBuriedLog log = new NoBuriedLog();
        log.channel = DeviceInfoFacade.getChannel(); // 标记启动包渠道
        FileLog.logInfo("NoBuriedReportService", "log.channel = " + log.channel);
        log.phoneType = 2;
        log.phoneTypeSub = 201;
        log.brand = PlatformInfo.getBrand();
        log.model = PlatformInfo.getModel();
        // The API level is stored as text, for example 29 becomes the string 29.
        log.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        if (PrivacyDialogActivity.hasAllowed()) {
            log.imsi = PlatformInfo.getImsi();
        } else {
            log.imsi = "";
        }
        log.lc = ConfigFacade.getSyncedText();
        log.buildNo = DeviceInfoFacade.getBuildNo();
        FileLog.logInfo("NoBuriedReportService", "log.buildNo = " + log.buildNo);
        log.uiId = ui_id;
        log.time1 = time1;
        log.time2 = time2;
        FileLog.logInfo("NoBuriedReportService", "store ui_id/time1/time2 = " + ui_id + "/" + time1 + "/" + time2);
        return log;
    }

    /**
     * Edits the given list in place, removing every entry whose time2 is -1 while leaving null
     * entries; a null or empty list returns at once.
     */
    private static void removeMarkedLogs(List<NoBuriedLog> logList) {
        if(logList == null || logList.size() <= 0){
            return;
        }
        List<NoBuriedLog> toRemoveList = new ArrayList<>();
        for(NoBuriedLog log : logList){
            if(log == null){
                continue;
            }
            if(log.time2 == -1L){
                toRemoveList.add(log);
            }
        }
        logList.removeAll(toRemoveList);
        return;
    }

}
