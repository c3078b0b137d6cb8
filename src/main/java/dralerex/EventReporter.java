/*
 * Records and sends analytics events on a private HandlerThread. init prepares the event manager,
 * registers activity callbacks, starts the thread and queues event-database registration. report
 * then posts each event to that thread, where recordEvent stamps it with a session id and a
 * sequence id, lets the filters veto it and stores it locally. sendEvent instead sends a one-item
 * batch through SharkReporter and writes the batch to the database only when the send fails.
 * saveEvent stores named TagGroup records.
 */
package dralerex;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.jce.struct.BigRecord;
import app.net.model.ItemList;
import app.net.model.SyncRequest;
import app.thread.TaskScheduler;
import com.tencent.ep.eventreporter.impl.eventmgr.EventManagerProxy;
import core.ServiceHub;
import filter.RequestFilter;
import zalmeria.TagGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventReporter {
    private Handler handler;
    /**
     * Copy-on-write, so each filter loop iterates a snapshot and is not disturbed by filters being
     * added or removed from another thread.
     */
    private CopyOnWriteArrayList<RequestFilter> listeners = new CopyOnWriteArrayList<>();
    private boolean initialized;
    private SharkReporter.SharkCallback callback = new SharkReporter.SharkCallback() {
        @Override
        public void onSuccess(ItemList list) {
        }

        // Stores each failed request locally and signals the event manager; a null list or empty
        // items does nothing, and the status code is not consulted.
        @Override
        public void onFailure(int status, ItemList list) {
            if (list != null) {
                ArrayList<SyncRequest> items = list.items;
                if (items != null && !items.isEmpty()) {
                    for (SyncRequest request : list.items) {
                        EventDbHelper.insertEvent(request);
                    }
                    EventManagerProxy.getInstance().reportExtraActive();
                }
            }
        }
    };

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static EventReporter instance = new EventReporter();
    }

    public static EventReporter getInstance() {
        return Holder.instance;
    }

    final void sendEvent(int type, long timestamp,
                         HashMap<String, String> extras) {
        SyncRequest request = new SyncRequest();
        request.type = type;
        request.timestamp = timestamp;
        request.extras = extras;
        request.message = EventManagerProxy.getInstance().fetchSessionId();
        request.status = EventManagerProxy.getInstance().allocSeqId();
        boolean skip = false;
        // The loop does not break, so every filter sees the request even after one has asked to
        // drop it; any single true result drops the event.
        for (RequestFilter filter : listeners) {
            if (filter.accept(request, 1)) {
                skip = true;
            }
        }
        if (skip) {
            return;
        }
        ArrayList<SyncRequest> items = new ArrayList<>();
        items.add(request);
        ItemList list = new ItemList();
        list.items = items;
        SharkReporter reporter = new SharkReporter();
        reporter.sendReportRequest(list, callback);
        // Runs right after the send call, whatever the send's outcome.
        EventRecordStore.getInstance().saveRecords(request);
    }

    private void recordEvent(int type, long timestamp,
                             HashMap<String, String> params) {
        SyncRequest request = new SyncRequest();
        request.type = type;
        request.timestamp = timestamp;
        request.extras = params;
        request.message = EventManagerProxy.getInstance().fetchSessionId();
        request.status = EventManagerProxy.getInstance().allocSeqId();
        boolean skip = false;
        for (RequestFilter filter : listeners) {
            if (filter != null && filter.accept(request, 1)) {
                skip = true;
            }
        }
        if (skip) {
            return;
        }
        EventDbHelper.insertEvent(request);
        EventRecordStore.getInstance().saveRecords(request);
        EventManagerProxy.getInstance().reportExtraActive();
    }

    // 初始化事件上报
    public void init(final Application application) {
        // initialized is set only at the very end, so any early return below leaves it false and a
        // later call repeats the earlier steps, including registering another activity-callbacks
        // object.
        if (initialized) {
            return;
        }
        EventManagerProxy.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new EventActivityCallbacks());
        TaskScheduler service = ServiceHub
                .getService(TaskScheduler.class);
        HandlerThread thread = service.createHandlerThread(EventReporter.class.getName());
        if (thread == null) {
            return;
        }
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            return;
        }
        this.handler = new Handler(looper);
        if (this.handler == null) {
            return;
        }
        // Database registration is queued first on the new thread, and the handler runs tasks in
        // order, so it runs before any event that report posts later.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                EventDbHelper.registerEventDb();
            }
        });
        this.initialized = true;
    }

    // 事件上报
    public void report(int type, HashMap<String, String> params) {
        // Must follow a successful init, because postEvent dereferences handler and only init
        // assigns it. The timestamp is taken here on the caller's thread, so it reflects when
        // report was called rather than when the event is stored.
        postEvent(type, System.currentTimeMillis(), params);
    }

    private void postEvent(final int type, final long timestamp,
                           final HashMap<String, String> params) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                recordEvent(type, timestamp, params);
            }
        });
    }

    private void saveEvent(String note, long id,
                           HashMap<String, BigRecord> details) {
        TagGroup group = new TagGroup();
        group.note = note;
        // A fresh random UUID names each group, so two calls with the same note and id still
        // produce distinct records.
        group.tagName = UUID.randomUUID().toString();
        group.tagId = id;
        group.details = details;
        EventDbHelper.insertEvent(group);
        EventManagerProxy.getInstance().notifyExtraActive();
    }

    /**
     * Carrier for a deferred sendEvent call; the constructor sets nothing, so reporter and the
     * other fields must be assigned before run, which calls reporter directly.
     */
    static class IntEventTask implements Runnable {
        EventReporter reporter;
        int eventId;
        long time;
        HashMap params;

        IntEventTask() {
        }

        @Override
        public void run() {
            reporter.sendEvent(eventId, time, params);
        }
    }

    /**
     * Same pattern for saveEvent, where eventName becomes the TagGroup note and time becomes its
     * tagId.
     */
    static class StringEventTask implements Runnable {
        EventReporter reporter;
        String eventName;
        long time;
        HashMap<String, BigRecord> params;

        StringEventTask() {
        }

        @Override
        public void run() {
            reporter.saveEvent(eventName, time, params);
        }
    }
}
