/*
 * Reports notification events to the server through the shark service, keeping them on disk while
 * the service is not ready. report builds a ReportEvent and posts it to a private handler thread.
 * There, message 1 sends the event at once or stores it serialized in PushPrefs, and message 2
 * resends the stored events and then clears them. sendReport sends one custom event directly,
 * without the handler.
 */
package com.tencent.tmf.push.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.tmf.push.api.ICustomNCReporter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.util.JceSerializer;
import com.tencent.tmf.push.util.SharkStatus;

import java.util.ArrayList;
import java.util.Set;

import report.CustomEvent;
import report.CustomEventRequest;
import report.ReportEvent;
import report.ReportEventBatch;
import shark.SharkService2;

public class PushReporter implements ICustomNCReporter {

    /**
     * Bound to the TMF_PUSH_REPORTER thread, so sending and record storage in handleMessage run
     * one at a time, away from the caller's thread.
     */
    private Handler handler;

    private static class InstanceHolder {
        private static PushReporter instance = new PushReporter();
    }

    public static PushReporter getInstance() {
        return InstanceHolder.instance;
    }

    private PushReporter() {
        HandlerThread thread = new HandlerThread("TMF_PUSH_REPORTER");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    if (message.obj instanceof ReportEvent) {
                        ReportEvent event = (ReportEvent) message.obj;
                        // After a live send, a flush is queued one second later to send records
                        // stored while the service was not ready.
                        if (SharkStatus.isReady()) {
                            sendEvent(GlobalConstants.sSharkService, event);
                            handler.sendEmptyMessageDelayed(2, 1000);
                        } else {
                            // ISO-8859-1 maps each byte to one char and back, so the serialized
                            // bytes survive being stored as a string; a null serialization is
                            // dropped.
                            byte[] data = JceSerializer.serialize(event);
                            if (data == null) {
                                return;
                            }
                            try {
                                String zalmeRia = new String(data, "ISO-8859-1");
                                PushPrefs.getInstance().addRecord(zalmeRia);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } else if (message.what == 2) {
                    // Without the shark service sendEvent skips every record, so they are kept.
                    if (SharkStatus.isReady() && GlobalConstants.sSharkService != null) {
                        try {
                            // 补报
                            Set<String> jceString = PushPrefs.getInstance().getRecords();
                            if (null == jceString || jceString.size() <= 0) {
                                return;
                            }
                            for (String it : jceString) {
                                ReportEvent reportEvent = JceSerializer.deserialize(it.getBytes("ISO-8859-1"), new ReportEvent(), false);
                                sendEvent(GlobalConstants.sSharkService, reportEvent);
                            }
                            // Records are cleared only after the loop; an exception from any
                            // record skips the clear, so the set stays stored.
                            PushPrefs.getInstance().setRecords(null);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        };
    }

    /**
     * Notification-center events are always reported with flag 1.
     */
    @Override
    public void reportNCEvent(TMFPushMessage msg, int type) {
        report(msg, type, 1);
    }

    /**
     * Only queues the event; its time is taken here at the call, not when it is sent.
     */
    public void report(TMFPushMessage msg, int type, int flag) {
        if (msg == null) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.tid = msg.getTid();
        event.sno = msg.getSno();
        event.bid = msg.getBid();
        event.type = type;
        event.time = System.currentTimeMillis();
        event.flag = flag;
        event.source = msg.getSource();
        event.data = msg.getData();
        event.pushId = msg.getPushId();
        event.cmd = msg.getCmd();
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = event;
        handler.sendMessage(message);
    }

    private void sendEvent(SharkService2 sharkService, ReportEvent event) {
        if (sharkService == null || event == null) {
            return;
        }

        // Example: a click (type 3) with source 1 sends a batch of two, a copy typed 1 followed by
        // the click itself; source 0 or any other type sends the event alone.
        ArrayList<ReportEvent> reportEvents = new ArrayList<>();
        // 点击事件同时补一条到达事件
        if (event.source > 0 && event.type == 3) {
            ReportEvent arriveEvent = new ReportEvent();
            arriveEvent.tid = event.tid;
            arriveEvent.sno = event.sno;
            arriveEvent.bid = event.bid;
            arriveEvent.type = 1;
            arriveEvent.time = event.time;
            arriveEvent.flag = event.flag;
            arriveEvent.source = event.source;
            arriveEvent.data = event.data;
            arriveEvent.pushId = event.pushId;
            arriveEvent.cmd = event.cmd;
            reportEvents.add(arriveEvent);
        }
        reportEvents.add(event);

        ReportEventBatch batch = new ReportEventBatch();
        batch.events = reportEvents;
        // The event's pushId is passed to sendRequestRaw along with the batch.
        sharkService.sendRequestRaw(
                2147483646,
                event.pushId,
                13405,
                batch);
    }

    /**
     * Queues a flush of stored records after delay milliseconds.
     */
    public void scheduleFlush(int delay) {
        handler.sendEmptyMessageDelayed(2, delay);
    }

    /**
     * bid fills the event's bid field, and cmd is passed to send. PushDataDispatcher passes 13406
     * as cmd.
     */
    public void sendReport(SharkService2 sharkService, String tId, long sno, long pushId, int bid, int cmd) {
        if (sharkService == null) {
            return;
        }

        // Sends at once with no readiness check and no storage; the single event is typed 1 with
        // count 1.
        CustomEventRequest request = new CustomEventRequest();
        ArrayList<CustomEvent> events = new ArrayList<>();
        CustomEvent event = new CustomEvent();
        event.tid = tId;
        event.sno = sno;
        event.type = 1;
        event.time = System.currentTimeMillis();
        event.count = 1;
        event.pushId = pushId;
        event.bid = bid;
        events.add(event);
        request.events = events;
        sharkService.sendRequestRaw(
                2147483646,
                pushId,
                cmd,
                request);
    }
}
