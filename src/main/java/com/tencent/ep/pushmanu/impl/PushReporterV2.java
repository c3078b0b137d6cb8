/*
 * Reports notification events for push messages to the backend through the shark service, queued
 * on a dedicated HandlerThread. reportNCEvent copies a message into a ReportEvent and posts it to
 * that thread. There the event is sent at once when the network is up, followed by a scheduled
 * flush of stored records; otherwise it is serialized into PushPrefs. A flush deserializes each
 * stored record, sends it, then clears the store. reportPushMsgResult sends its own single-event
 * request directly on the caller's thread.
 */
package com.tencent.ep.pushmanu.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.tencent.ep.pushmanu.api.ICustomNCReporter;
import com.tencent.ep.pushmanu.api.TMFPushMessage;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.tmf.push.impl.PushPrefs;
import com.tencent.tmf.push.util.JceSerializer;

import report.CustomEvent;
import report.CustomEventRequest;
import report.ReportEvent;
import report.ReportEventBatch;

import shark.SharkService2;

import java.util.ArrayList;
import java.util.Set;

public class PushReporterV2 implements ICustomNCReporter {
    private static final String TAG = GlobalConstants.TAG_PREFIX + "Reporter";

    private static final int Cmd_SCPushTipsMsg = 13405;

    /**
     * Used as the sequence number of every raw request sent from this class.
     */
    private static final int PUSH_SEQNO = 0x7FFFFFFE;
    private static final int REPORT_TIME_WAIT = 1000;  //直接上报后补报持久化记录的等待时间

    private static final int MSG_START_REPORT = 1;
    private static final int MSG_REPORT_RECORDS = 2;

    /**
     * Bound to the looper of the reporter's HandlerThread, so all sends, persisting and flushes
     * run one at a time, in posting order, on that thread.
     */
    private Handler mHandler;

    public static PushReporterV2 getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void reportNCEvent(TMFPushMessage message, int state) {
        // Defaults the result flag to 1.
        reportNCEvent(message, state, 1);
    }

    public void reportNCEvent(TMFPushMessage message, int state, int result) {
        // A null message is dropped without any report.
        if (message == null) {
            return;
        }

        Log.i(TAG, "reportNCEvent pushId=" + message.getPushId() + ",event=" + state + ",source=" + message.getSource());

        // The message's fields are read here on the caller's thread; sending waits for the handler
        // thread.
        ReportEvent tipsResult = new ReportEvent();
        tipsResult.tid = message.getTid();
        tipsResult.sno = message.getSno();
        tipsResult.bid = message.getBid();
        tipsResult.type = state;
        tipsResult.time = System.currentTimeMillis();
        tipsResult.flag = result;
        tipsResult.source = message.getSource();
        tipsResult.data = message.getData();
        tipsResult.pushId = message.getPushId();
        tipsResult.cmd = message.getCmd();

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_START_REPORT;
        msg.obj = tipsResult;
        mHandler.sendMessage(msg);
    }

    /**
     * Unlike reportNCEvent, this sends synchronously and never persists. A null shark service
     * drops the report.
     */
    public void reportPushMsgResult(SharkService2 sharkService, String uin, long seqNo, long pushId, int cmd, int subCmd) {
        if (sharkService == null) {
            Log.e(TAG, "reportPushMsgResult but shark service is null");
            return;
        }

        CustomEventRequest report = new CustomEventRequest();
        ArrayList<CustomEvent> resultReport = new ArrayList<>();
        CustomEvent cs = new CustomEvent();
        cs.tid = uin;
        cs.sno = seqNo;
        cs.type = 1;
        cs.time = System.currentTimeMillis();
        cs.count = 1;
        cs.pushId = pushId;
        // subCmd is carried in bid, and the event is always type 1 with count 1.
        cs.bid = subCmd;
        resultReport.add(cs);
        report.events = resultReport;
        // Sent under the caller's cmd rather than Cmd_SCPushTipsMsg.
        sharkService.sendRequestRaw(PUSH_SEQNO, pushId, cmd, report);
    }

    public void reportReportRecords(int delayMs) {
        // Example: init passes 5000, so stored records are sent five seconds later on the handler
        // thread, provided the network is up then.
        mHandler.sendEmptyMessageDelayed(MSG_REPORT_RECORDS, delayMs);
    }

    private void reportTipsResult(SharkService2 sharkService, ReportEvent tipsResult) {
        // An event dropped here is not persisted, so a live send made while sSharkService is still
        // null is lost.
        if (sharkService == null || tipsResult == null) {
            Log.e(TAG, "reportTipsResult but shark service or csReportTipsResult is null");
            return;
        }
        printTipsResult("reportTipsResult", tipsResult);

        ArrayList<ReportEvent> resultReport = new ArrayList<>();
        // Example: an event with type 3 and source 2 goes out as a batch of two: first a type 1
        // copy with the same fields, then the original. Any other type, or a source of 0 or less,
        // sends just the one event.
        if(tipsResult.source > 0 && tipsResult.type == 3){ //补充一个阶段1的上报
            ReportEvent tips1 = new ReportEvent();
            tips1.tid = tipsResult.tid;
            tips1.sno = tipsResult.sno;
            tips1.bid = tipsResult.bid;
            tips1.type = 1;
            tips1.time  =tipsResult.time;
            tips1.flag = tipsResult.flag;
            tips1.source  = tipsResult.source;
            tips1.data = tipsResult.data;
            tips1.pushId = tipsResult.pushId;
            tips1.cmd = tipsResult.cmd;
            resultReport.add(tips1);
        }
        resultReport.add(tipsResult);
        ReportEventBatch report = new ReportEventBatch();
        report.events = resultReport;

        // Sent under the event's pushId and the fixed command Cmd_SCPushTipsMsg.
        sharkService.sendRequestRaw(PUSH_SEQNO, tipsResult.pushId, Cmd_SCPushTipsMsg, report);
    }

    private void printTipsResult(String tid, ReportEvent tipsResult) {
        if (tipsResult == null) {
            Log.e(TAG, tid + ",print null tipsResult!");
            return;
        }
        Log.i(TAG, tid + ",id=" + tipsResult.tid + ",seqno=" + tipsResult.sno + ",bid=" + tipsResult.bid + ",phase="
                + tipsResult.type + ",time=" + tipsResult.time + ",source=" + tipsResult.source + ",result=" + tipsResult.flag
                + ",pushId=" + tipsResult.pushId + ",cmd=" + tipsResult.cmd);
    }

    private static class Holder {
        private static PushReporterV2 INSTANCE = new PushReporterV2();
    }

    private PushReporterV2() {
        // Started in the constructor, so its looper exists before any report is posted.
        HandlerThread handlerThread = new HandlerThread("ManuPush_Reporter");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == MSG_START_REPORT) {
                    Log.d(TAG, "handle MSG_START_REPORT");
                    Object object = msg.obj;
                    if (object instanceof ReportEvent) {
                        ReportEvent tipsResult = (ReportEvent) object;
                        // 有网络则直接上报，否则持久化
                        if (NetworkUtil.isNetworkAvailable()) {
                            SharkService2 shark = GlobalConstants.sSharkService;
                            reportTipsResult(shark, tipsResult);
                            // After a live send, stored records are flushed after REPORT_TIME_WAIT
                            // (1000 ms).
                            mHandler.sendEmptyMessageDelayed(MSG_REPORT_RECORDS, REPORT_TIME_WAIT);
                        } else {
                            byte[] zalmeRia = JceSerializer.serialize(tipsResult);
                            // If serialization fails, the event is dropped without being stored.
                            if (zalmeRia == null) {
                                return;
                            }

                            try {
                                // ISO-8859-1 maps each byte to exactly one char and back. The
                                // stored string therefore decodes to the same bytes in the flush
                                // branch.
                                String jceString = new String(zalmeRia, "ISO-8859-1");
                                // 持久化上报信息
                                PushPrefs.getInstance().addRecord(jceString);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (msg.what == MSG_REPORT_RECORDS) {
                    Log.d(TAG, "handle MSG_REPORT_RECORDS");

                    // Without network nothing happens, and the records stay stored until a later
                    // flush.
                    if(NetworkUtil.isNetworkAvailable()){
                        Set<String> reportRecords = PushPrefs.getInstance().getRecords();
                        if(reportRecords != null && reportRecords.size() > 0){
                            Log.d(TAG, "reportRecords.size=" + reportRecords.size());
                            SharkService2 shark = GlobalConstants.sSharkService;
                            if (shark == null) {
                                Log.e(TAG, "report records but shark service is null, keep records");
                                // Returns before clearing, so the records survive until the shark
                                // service is set.
                                return;
                            }
                            try {
                                for (String record : reportRecords) {
                                    ReportEvent tipsResult2 = JceSerializer.deserialize(record.getBytes("ISO-8859-1"),
                                            new ReportEvent(), false);
                                    reportTipsResult(shark, tipsResult2);
                                }
                                // Reached only after every record has been sent. An exception
                                // inside the loop skips this clear, so the whole set stays stored
                                // for the next flush.
                                PushPrefs.getInstance().setRecords(null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "no push records left need to report.");
                        }
                    }
                }
            }
        };
    }
}
