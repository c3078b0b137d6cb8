/*
 * Singleton that collects monitoring records and reports them on a Handler's thread. When enabled,
 * the public log calls build a CheckSubscribeResponse and post MsgNewRecord. dispatchMessage sends
 * type-2 records at once and buffers the rest in pending. MsgFlushRecord writes pending to the DAO
 * every minute, and MsgReportNow loads the stored records and sends them every hour. Each step
 * runs only while the gate is available or the DAO's crash flag is set. handler must be assigned
 * before logging, because logInternal posts through it.
 */
package app.monitor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import bratetec.AppContextHolder;
import tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventMonitor implements EventTracker {
    /**
     * Keyed by the label given to logEventWithLabel; getTag and CrashDetector read it.
     */
    private HashMap<String, MonitorEntry> tags = new HashMap<>();
    private Reporter sender = new Reporter();
    private ReportGate gate = new ReportGate();
    /**
     * Non-crash records waiting for the next MsgFlushRecord; each access synchronizes on the list
     * itself.
     */
    private ArrayList<CheckSubscribeResponse> pending = new ArrayList<>();
    private String appId;
    private String appVersion;

    /**
     * Assigned from outside this class; every periodic step reschedules itself through it.
     */
    Handler handler;
    /**
     * Stores records and the crash flag; package-visible so the callbacks and CrashReceiver can
     * reach it.
     */
    MonitorRecordDao reporter = new MonitorRecordDao();
    private boolean debugMode = false;
    private boolean enabled = false;

    /**
     * Message codes that dispatchMessage switches on.
     */
    public static final int MsgInitialize = 1;
    public static final int MsgNewRecord = 2;
    public static final int MsgReportNow = 3;
    public static final int MsgFlushRecord = 4;

    private EventMonitor() {
    }

    /**
     * 处理上报相关的消息
     */
    void dispatchMessage(Message msg) {
        // MsgReportNow and MsgFlushRecord post their own next run on every path, including the
        // early returns, so their cycles never stop once started.
        switch (msg.what) {
            case MsgInitialize:
                reporter.registerDbSchema();
                if (debugMode) {
                    // Only debug mode schedules a report here; otherwise the first MsgReportNow
                    // comes from CrashReceiver, and after that it repeats hourly.
                    handler.sendEmptyMessageDelayed(MsgReportNow, 5 * 1000);
                }
                // First flush 60 000 ms after initialization.
                handler.sendEmptyMessageDelayed(MsgFlushRecord, 60 * 1000);
                break;
            case MsgNewRecord: {
                // While the gate is closed and no crash is flagged, new records are dropped, not
                // buffered.
                if (!gate.isAvailable() && !reporter.isCrashEnabled()) {
                    return;
                }
                CheckSubscribeResponse record = (CheckSubscribeResponse) msg.obj;
                if (record != null) {
                    // Type-2 records are sent alone right away; if that fails,
                    // ReportFailureCallback saves them for the hourly batch.
                    if (record.type == 2) {
                        List<CheckSubscribeResponse> records = new ArrayList<>();
                        records.add(record);
                        sender.report(records, new ReportFailureCallback(this));
                    } else {
                        synchronized (pending) {
                            pending.add(record);
                        }
                    }
                }
                break;
            }
            case MsgReportNow: {
                // Clears any queued report, so an early trigger from a crash or debug mode leaves
                // only one hourly timer running.
                handler.removeMessages(MsgReportNow);
                if (!gate.isAvailable() && !reporter.isCrashEnabled()) {
                    // Tries again in 3 600 000 ms (one hour).
                    handler.sendEmptyMessageDelayed(MsgReportNow, 60 * 60 * 1000);
                    return;
                }
                List<CheckSubscribeResponse> records = reporter.loadRecords();
                // Stored records are deleted only when ReportSuccessCallback sees success.
                sender.report(records, new ReportSuccessCallback(this));

                // The flag is cleared as soon as sending starts, before the result arrives, so
                // later gate checks depend on the gate alone.
                reporter.setCrashEnabled(false);
                handler.sendEmptyMessageDelayed(MsgReportNow, 60 * 60 * 1000);
                break;
            }
            case MsgFlushRecord: {
                if (!gate.isAvailable() && !reporter.isCrashEnabled()) {
                    handler.sendEmptyMessageDelayed(MsgFlushRecord, 60 * 1000);
                    return;
                }

                // Saving and clearing happen under one lock, so no record can be added between the
                // two and then lost.
                synchronized(pending) {
                    for (CheckSubscribeResponse record: pending) {
                        reporter.saveRecord(record);
                    }
                    pending.clear();
                }
                handler.sendEmptyMessageDelayed(MsgFlushRecord, 60 * 1000);

                // In debug mode a flagged crash is reported right after the flush instead of
                // waiting for the hourly run.
                if (debugMode && reporter.isCrashEnabled()) {
                    handler.sendEmptyMessage(MsgReportNow);
                }
                break;
            }
        }
    }

    /**
     * The lookup uses the record key; an unregistered key gives a null tag, which Reporter still
     * adds as a tag entry.
     */
    private String getTag(String className) {
        MonitorEntry entry = tags.get(className);
        return entry != null ? entry.value : null;
    }

    private void sendCrashBroadcast() {
        // Sent through the application context held by AppContextHolder; CrashReceiver reacts to
        // it.
        Intent intent = new Intent("action_ep_monitor_crash");

        AppContextHolder.context.sendBroadcast(intent);
    }

    /**
     * Saves the crash record straight to the DAO on the calling thread instead of posting it, so
     * it is stored before ForwardingExceptionHandler hands over to the previous handler. It then
     * sets the crash flag, which opens every gate check. Outside debug mode it also broadcasts, so
     * that a report is made at once.
     */
    public void reportCrash(String key) {
        CheckSubscribeResponse record = new CheckSubscribeResponse();
        record.appId = appId;
        record.appVersion = appVersion;
        record.key = key;
        record.tag = getTag(key);
        record.event = "onCrash";
        record.type = 2;
        record.time = System.currentTimeMillis();
        record.count = 1;
        reporter.saveRecord(record);

        reporter.setCrashEnabled(true);
        if (!debugMode) {
            sendCrashBroadcast();
        }
    }

    public void reportError(String key, int code) {
        // The numeric code becomes the record's extra text, e.g. 404 becomes "404".
        this.logInternal(key, "onError", String.valueOf(code), 1, 1);
    }

    public static EventMonitor getInstance() {

        // The JVM initializes Holder on the first call, which creates the one instance lazily.
        return Holder.INSTANCE;
    }

    @Override
    public void logEvent(String key, String event) {
        logInternal(key, "onCall", event, 1, 1);
    }

    @Override
    public void logEventWithLabel(String clsLabel, String clsFullName, String tag) {
        // All three arguments are required; registering the same label again replaces the earlier
        // entry.
        if (clsLabel == null || clsFullName == null || tag == null) {
            throw new RuntimeException("params cannot null !");
        }
        MonitorEntry entry = new MonitorEntry();
        entry.key = clsLabel;
        entry.className = clsFullName;
        entry.value = tag;
        tags.put(clsLabel, entry);
    }

    @Override
    public void logTimedEvent(String key, String method, String params, long cost) {
        logInternal(key, method, params, cost, 1);
    }

    @Override
    public void logError(String key, String event, String extra) {
        logInternal(key, event, extra, 1, 1);
    }

    public ArrayList<MonitorEntry> getEntries() {
        // Returns a copy, so callers such as CrashDetector iterate a separate list.
        return new ArrayList<MonitorEntry>(tags.values());
    }

    /**
     * Does nothing while enabled is false. Otherwise it stamps a record with the current time,
     * count 1 and the given cost, and hands it to the handler thread as MsgNewRecord, where
     * dispatchMessage sends, buffers or drops it.
     */
    public void logInternal(String key, String event, String extra, long cost, int type) {
        if (!enabled) {
            return;
        }
        CheckSubscribeResponse resp = new CheckSubscribeResponse();
        resp.appId = appId;
        resp.appVersion = appVersion;
        resp.key = key;
        resp.tag = getTag(key);
        resp.event = event;
        resp.extra = extra;
        resp.type = type;
        resp.time = System.currentTimeMillis();
        resp.count = 1;
        resp.cost = cost;

        Message msg = handler.obtainMessage(MsgNewRecord);
        msg.obj = resp;
        handler.sendMessage(msg);
    }
    
    private static class Holder {
        static EventMonitor INSTANCE = new EventMonitor();
    }
}
