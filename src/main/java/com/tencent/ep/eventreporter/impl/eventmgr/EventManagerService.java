/*
 * Bound service that sends stored events through SharkReporter from a private handler thread;
 * clients reach it through EventManagerStub. It drains two queues: V1 events in
 * reportPendingEvents and V2 events in reportCachedEvents. Each method deletes acknowledged rows
 * and repeats while every sent row is acknowledged. onCreate starts the work thread and a periodic
 * task. After that, the stub's calls drive session state through firstReport, activityPaused and
 * reportPending, plus two delayed tasks: a 10 s report and a session timeout. The runnables call
 * the service through binder.service, the same instance the stub wraps.
 */
package com.tencent.ep.eventreporter.impl.eventmgr;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import core.ServiceHub;

import dralerex.EventDbHelper;
import dralerex.IEventManager;
import dralerex.ReportConfig;
import dralerex.SequenceGenerator;
import dralerex.SessionIdHolder;
import dralerex.SharkReporter;

import zalmeria.TagGroup;
import zalmeria.TagGroupList;

import java.util.ArrayList;

import com.tencent.wscl.wslib.platform.Logger;

import app.net.model.ItemList;
import app.net.model.SyncRequest;

import app.thread.TaskScheduler;

public class EventManagerService extends Service {
    private Handler workHandler;

    /**
     * True until the first report or switch of a session. extraActiveTask sets it back to true on
     * timeout, so the next call starts a new active session.
     */
    private boolean firstReport = true;

    /**
     * True while the app is in the background. scheduleReport does nothing then, so only
     * requestDelayedReport and the periodic task send reports.
     */
    private boolean activityPaused = false;

    /**
     * Set when requestDelayedReport posts a report. Cleared at each ending of reportPendingEvents
     * (empty queue, partial acknowledgement or failure), so repeat requests are ignored while one
     * is outstanding.
     */
    private boolean reportPending = false;

    private EventManagerStub binder = new EventManagerStub(this);

    private SharkReporter eventSender = new SharkReporter();

    private Runnable delayedReportTask = new Runnable() {
        @Override
        public void run() {
            binder.service.reportPendingEvents();
        }
    };

    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            binder.service.reportCachedEvents();
        }
    };

    /**
     * Monitor that reportCachedEvents holds while it queries and waits. The send callbacks notify
     * it to end the wait early.
     */
    private Object reportLock = new Object();

    // Reports both event queues, then reschedules itself every 8 hours.
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            binder.service.reportPendingEvents();
            binder.service.reportCachedEvents();

            workHandler.postDelayed(this, 28800000L);
        }
    };

    /**
     * Runs when the session timeout elapses without being reset. It ends the session so the next
     * activity starts a fresh one.
     */
    private Runnable extraActiveTask = new Runnable() {
        @Override
        public void run() {
            firstReport = true;
            SessionIdHolder.getInstance().setActive(false);
        }
    };

    /**
     * Runs on the work thread. For example, 50 rows queried and 50 acknowledged reposts reportTask
     * for the next batch, while 48 acknowledged deletes those 48 and stops. Because wait releases
     * reportLock, the callback can enter its synchronized block and notify; if no callback arrives
     * within 20 s, the method returns anyway.
     */
    public void reportCachedEvents() {
        synchronized (reportLock) {
            final ArrayList<TagGroup> events = EventDbHelper.queryV2Events();

            boolean shouldWait = false;
            if (events != null && !events.isEmpty()) {
                Logger.i("reportCheckV2", "query " + events.size() + " events");
                TagGroupList request = new TagGroupList();
                request.items = events;

                eventSender.sendReserveRequest(request, new SharkReporter.SharkV2Callback() {
                    @Override
                    public void onSuccess(TagGroupList response) {
                        Logger.i("reportCheckV2", "send " + response.items.size() + " events success");

                        for (TagGroup rspRequest : response.items) {
                            // Only rows the server echoes back are deleted. The rest stay stored
                            // for a later run.
                            EventDbHelper.deleteEvent(rspRequest);
                        }

                        // Re-posting the task drains the V2 table batch by batch until the query
                        // comes back null or empty, or a batch is not fully acknowledged.
                        if (response.items.size() == events.size()) {
                            workHandler.post(reportTask);
                        }

                        synchronized (reportLock) {
                            reportLock.notify();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, TagGroupList response) {
                        if (response != null && response.items != null) {
                            Logger.i("reportCheckV2", "send " + response.items.size() + " events onFail,errCode : " + errCode);
                        } else {
                            Logger.i("reportCheckV2", "send events onFail,errCode : " + errCode);
                        }
                        synchronized (reportLock) {
                            reportLock.notify();
                        }
                    }
                });
                shouldWait = true;
            }

            // Block until a send callback notifies, at most 20 seconds.
            if (shouldWait) {
                try {
                    reportLock.wait(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // An early return here leaves workHandler null and schedules nothing.
        HandlerThread mainThread = ServiceHub.getService(TaskScheduler.class).createHandlerThread(EventManagerService.class.getName());
        if (mainThread == null) {
            return;
        }

        mainThread.start();

        Looper mainLooper = mainThread.getLooper();

        if (mainLooper == null) {
            return;
        }

        workHandler = new Handler(mainLooper);

        if (workHandler == null) {
            return;
        }

        // The first run of both reports happens as soon as the thread is ready.
        workHandler.post(periodicTask);
    }

    /**
     * Whenever the whole batch is acknowledged, the recursive call in onSuccess sends the next
     * batch. Every other ending clears reportPending.
     */
    public void reportPendingEvents() {
        ArrayList<SyncRequest> events = EventDbHelper.queryV1Events();

        if (events != null && !events.isEmpty()) {
            ItemList request = new ItemList();
            request.items = events;

            eventSender.sendReportRequest(request, new SharkReporter.SharkCallback() {
                @Override
                public void onSuccess(ItemList response) {
                    for (SyncRequest rspRequest : response.items) {
                        EventDbHelper.deleteEvent(rspRequest);
                    }

                    if (response.items.size() == events.size()) {
                        reportPendingEvents();
                    } else {
                        reportPending = false;
                    }
                }

                @Override
                public void onFailure(int errCode, ItemList response) {
                    reportPending = false;
                }
            });
        } else {
            reportPending = false;
        }
    }

    /**
     * Reached through the stub's notifyExtraActive. Removing before posting turns the 10 s report
     * into a debounce: calls at 0 s and 4 s produce one report at 14 s. The session timeout is
     * restarted the same way.
     */
    public void scheduleReport() {
        if (activityPaused) {
            return;
        }
        if (firstReport) {
            firstReport = false;
            SessionIdHolder.getInstance().setActive(true);
        }
        workHandler.removeCallbacks(delayedReportTask);
        workHandler.postDelayed(delayedReportTask, 10000);

        workHandler.removeCallbacks(extraActiveTask);
        workHandler.postDelayed(extraActiveTask, ReportConfig.getInstance().getSessionTimeout());
    }

    /**
     * The first switch of a session starts it and queues a report in 10 s without clearing earlier
     * ones. Going to the background cancels the session timeout, so the session stays active while
     * paused. Returning to the foreground restarts the full timeout.
     */
    public void setActivitySwitch(boolean isSwitchToBackground) {
        if (firstReport) {
            firstReport = false;

            workHandler.postDelayed(delayedReportTask, 10000);

            SessionIdHolder.getInstance().setActive(true);
        }

        if (isSwitchToBackground) {
            activityPaused = true;       //最小化上报

            workHandler.removeCallbacks(extraActiveTask);
        } else {
            activityPaused = false;

            workHandler.removeCallbacks(extraActiveTask);
            workHandler.postDelayed(extraActiveTask, ReportConfig.getInstance().getSessionTimeout());
        }
    }

    /**
     * Acts only while paused, which is when scheduleReport is inert. reportPending keeps repeat
     * calls from stacking delayed reports.
     */
    public void requestDelayedReport() {
        if (activityPaused && !reportPending) {
            reportPending = true;

            workHandler.postDelayed(delayedReportTask, 10000);
        }
    }

    /**
     * Posts the V2 drain to the work thread, so the calling binder thread does not block in
     * reportCachedEvents' wait.
     */
    public void flushEvents() {
        workHandler.post(reportTask);
    }

    /**
     * Binder handed to every client. It holds the service, so remote calls and the service's
     * runnables reach the same instance. Its synchronized methods run one at a time across binder
     * threads; flush and clear are not synchronized.
     */
    public static class EventManagerStub extends IEventManager.Stub {
        private EventManagerService service;

        public EventManagerStub(EventManagerService service) {
            super();
            this.service = service;
        }

        @Override
        public synchronized int getState() throws RemoteException {
            Logger.d("EventManagerImpl", "requestAllocSeqId");

            // Returns the next value from the shared SequenceGenerator; the proxy reaches this
            // through allocSeqId.
            return SequenceGenerator.getInstance().nextSequence();
        }

        @Override
        public void flush() {
            service.requestDelayedReport();
        }

        @Override
        public void clear() {
            service.flushEvents();
        }

        @Override
        public synchronized String getSessionId() throws RemoteException {
            Logger.d("EventManagerImpl", "getSessionId");

            return SessionIdHolder.getInstance().getSessionId();
        }

        @Override
        public synchronized void notifyExtraActive() {
            service.scheduleReport();
        }

        @Override
        public synchronized void setActive(boolean state) throws RemoteException {
            Logger.d("EventManagerImpl", "reportActivitySwitch " + state);

            service.setActivitySwitch(state);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service, it is not recreated until a new start request
        // arrives.
        return START_NOT_STICKY;
    }

}
