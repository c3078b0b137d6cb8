/*
 * Builds analytics events and sends them through an EventReportService. The service is looked up
 * once in initBasicInfo, which also stores the package name, product id and manufacture value.
 * Each public report method asks genCommonReportEvent for a ReportEvent stamped with a fresh
 * random UUID and those stored values. It then sets an event id and optional string parameters and
 * passes the event to report. report flattens the event into a map of ReportParam with
 * toReportParams, which also derives the event name from the id, and hands that map to the
 * service. All callers share the single instance from getInstance.
 */
package com.tencent.ep.pushmanu.impl.report;

import android.text.TextUtils;

import service.ServiceLocator;

import eppushm.ReportEvent;

import gy.EventReportService;
import gy.ReportParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class EventReportHelper {

    private static final String TAG = "PushManu_Reporter";

    /**
     * Stays null until initBasicInfo runs, and report sends nothing while it is null, so events
     * reported before initialisation are silently dropped.
     */
    private EventReportService mEventReportService;

    private int mProductId = 0;

    private int mManufacture = 0;

    private String mPackageName = null;

    private static final String EVENT_REPORT_EVENT_NAME = "event_name";
    private static final String EVENT_REPORT_EVENT_ID = "event_id";
    private static final String EVENT_REPORT_TASK_ID = "task_id";

    private static final String EVENT_REPORT_MSG_ID = "message_id";

    /**
     * Numeric ids stored in ReportEvent.eventId; eventIdToName maps each one to the matching
     * EventName string.
     */
    public interface EventId {
        int Event_InitOk = 1;
        int Event_InitErr = 2;

        int Event_RegisterOk = 3;
        int Event_RegisterErr = 4;

        int Event_MsgSendOk = 5;
        int Event_MsgSendErr = 6;

        int Event_AppReceived = 7;
        int Event_MsgShowOk = 8;
        int Event_MsgShowErr = 9;

        int Event_MsgClick = 10;
        int Event_MsgClear = 11;

        int Event_MsgJumpOk = 12;
        int Event_MsgJumpErr = 13;
    }

    /**
     * Each name is the prefix "#manu_push." followed by the matching id, so Event_MsgClick (10)
     * becomes "#manu_push.10".
     */
    public interface EventName {
        String Event_InitOk = "#manu_push." + EventId.Event_InitOk;
        String Event_InitErr = "#manu_push." + EventId.Event_InitErr;

        String Event_RegisterOk = "#manu_push." + EventId.Event_RegisterOk;
        String Event_RegisterErr = "#manu_push." + EventId.Event_RegisterErr;

        String Event_MsgSendOk = "#manu_push." + EventId.Event_MsgSendOk;
        String Event_MsgSendErr = "#manu_push." + EventId.Event_MsgSendErr;

        String Event_AppReceived = "#manu_push." + EventId.Event_AppReceived;
        String Event_MsgShowOk = "#manu_push." + EventId.Event_MsgShowOk;
        String Event_MsgShowErr = "#manu_push." + EventId.Event_MsgShowErr;

        String Event_MsgClick = "#manu_push." + EventId.Event_MsgClick;
        String Event_MsgClear = "#manu_push." + EventId.Event_MsgClear;

        String Event_MsgJumpOk = "#manu_push." + EventId.Event_MsgJumpOk;
        String Event_MsgJumpErr = "#manu_push." + EventId.Event_MsgJumpErr;
    }

    /**
     * Keys for the per-event string parameters, merged by toReportParams into the same map as the
     * fixed fields.
     */
    public interface ParamKey {
        String Params_Token = "manu_token";
        String Params_RetCode = "ret_code";
        String Params_RetMsg = "ret_msg";
        String Params_Phase = "manu_phase";
    }

    private static final String EVENT_REPORT_UUID = "uuid";
    private static final String EVENT_REPORT_MANUFACTURE = "manufacture";
    private static final String EVENT_REPORT_PKG_NAME = "pkg_name";
    private static final String EVENT_REPORT_PRODUCT_ID = "product_id";
    private static final String EVENT_REPORT_EVENT_PARAMS = "event_params";

    public static EventReportHelper getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Must run before any report call to take effect: the earlier stamped fields read 0 and null,
     * and report skips sending while the service is null. Calling it again replaces all four
     * values for later events.
     */
    public void initBasicInfo(String packageName, int productId, int manufacture) {
        mProductId = productId;
        mPackageName = packageName;
        mManufacture = manufacture;
        mEventReportService = ServiceLocator.get(EventReportService.class);
    }

    public void reportInitState(boolean isOK, String resultMsg) {
        ReportEvent event = genCommonReportEvent();
        if (isOK) {
            event.eventId = EventId.Event_InitOk;
        } else {
            event.eventId = EventId.Event_InitErr;
            // String.valueOf turns a null resultMsg into the text "null", so the ret_msg key is
            // always present on failure.
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put(ParamKey.Params_RetMsg, String.valueOf(resultMsg));
            event.eventParams = eventParams;
        }
        report(event);
    }

    /**
     * Used for per-message events such as arrival, click and jump; message becomes messageId. A
     * null or empty resultMsg leaves eventParams unset, so no ret_msg key is sent.
     */
    public void reportMessageEvent(int eventId, String message, String resultMsg) {
        ReportEvent event = genCommonReportEvent();
        event.eventId = eventId;
        event.messageId = message;
        if (!TextUtils.isEmpty(resultMsg)) {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put(ParamKey.Params_RetMsg, String.valueOf(resultMsg));
            event.eventParams = eventParams;
        }
        report(event);
    }

    /**
     * Sends ret_code and ret_msg as strings, e.g. code -5 with a null message gives "-5" and
     * "null".
     */
    public void reportRegisterFailed(long resultCode, String resultMsg) {
        ReportEvent event = genCommonReportEvent();
        event.eventId = EventId.Event_RegisterErr;
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put(ParamKey.Params_RetCode, String.valueOf(resultCode));
        eventParams.put(ParamKey.Params_RetMsg, String.valueOf(resultMsg));
        event.eventParams = eventParams;
        report(event);
    }

    /**
     * The token is put as is, so a null token becomes a ReportParam built from null.
     */
    public void reportToken(String token) {
        ReportEvent event = genCommonReportEvent();
        event.eventId = EventId.Event_RegisterOk;
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put(ParamKey.Params_Token, token);
        event.eventParams = eventParams;
        report(event);
    }

    /**
     * Reported under the same Event_RegisterErr id as reportRegisterFailed; the two failures
     * cannot be told apart in the output.
     */
    public void reportTokenFailed(long resultCode, String resultMsg) {
        reportRegisterFailed(resultCode, resultMsg);
    }

    /**
     * A new UUID per event gives each report its own uuid value, even for repeated events of the
     * same kind.
     */
    private ReportEvent genCommonReportEvent() {
        ReportEvent event = new ReportEvent();
        event.uuid = UUID.randomUUID().toString();
        event.manufacture = mManufacture;
        event.pkgName = mPackageName;
        event.productId = mProductId;
        return event;
    }

    private void report(ReportEvent event) {
        if (event == null) {
            return;
        }

        if (mEventReportService != null) {
            // toReportParams must run before eventName is read on the next line, because it is the
            // step that fills event.eventName from eventId.
            Map<String, ReportParam> reportParams = toReportParams(event);
            if (!reportParams.isEmpty()) {
                mEventReportService.report(event.eventName, reportParams);
            }
        }
    }

    private HashMap<String, ReportParam> toReportParams(ReportEvent event) {
        if (event == null) {
            return (HashMap) Collections.EMPTY_MAP;
        }
        // The fixed fields are written first and eventParams after them, so a parameter key equal
        // to a fixed key such as "uuid" overwrites that field.
        HashMap<String, ReportParam> params = new HashMap<>();
        event.eventName = eventIdToName(event.eventId);
        params.put(EVENT_REPORT_UUID, new ReportParam(event.uuid));
        params.put(EVENT_REPORT_MANUFACTURE, new ReportParam(event.manufacture));
        params.put(EVENT_REPORT_MSG_ID, new ReportParam(event.messageId));
        params.put(EVENT_REPORT_TASK_ID, new ReportParam(event.taskId));
        params.put(EVENT_REPORT_PKG_NAME, new ReportParam(event.pkgName));
        params.put(EVENT_REPORT_PRODUCT_ID, new ReportParam(event.productId));
        params.put(EVENT_REPORT_EVENT_ID, new ReportParam(event.eventId));
        params.put(EVENT_REPORT_EVENT_NAME, new ReportParam(event.eventName));
        if (event.eventParams != null && !event.eventParams.isEmpty()) {
            for (Map.Entry<String, String> entry : event.eventParams.entrySet()) {
                params.put(entry.getKey(), new ReportParam(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Any id outside 1 to 13 falls through to default and yields the empty string, which is then
     * used as the event name.
     */
    private String eventIdToName(int eventId) {
        String eventName = "";
        switch (eventId) {
            case EventId.Event_InitOk:
                eventName = EventName.Event_InitOk;
                break;
            case EventId.Event_InitErr:
                eventName = EventName.Event_InitErr;
                break;
            case EventId.Event_RegisterOk:
                eventName = EventName.Event_RegisterOk;
                break;
            case EventId.Event_RegisterErr:
                eventName = EventName.Event_RegisterErr;
                break;
            case EventId.Event_MsgSendOk:
                eventName = EventName.Event_MsgSendOk;
                break;
            case EventId.Event_MsgSendErr:
                eventName = EventName.Event_MsgSendErr;
                break;
            case EventId.Event_AppReceived:
                eventName = EventName.Event_AppReceived;
                break;
            case EventId.Event_MsgShowOk:
                eventName = EventName.Event_MsgShowOk;
                break;
            case EventId.Event_MsgShowErr:
                eventName = EventName.Event_MsgShowErr;
                break;
            case EventId.Event_MsgClick:
                eventName = EventName.Event_MsgClick;
                break;
            case EventId.Event_MsgClear:
                eventName = EventName.Event_MsgClear;
                break;
            case EventId.Event_MsgJumpOk:
                eventName = EventName.Event_MsgJumpOk;
                break;
            case EventId.Event_MsgJumpErr:
                eventName = EventName.Event_MsgJumpErr;
                break;
            default:
                break;
        }
        return eventName;
    }

    /**
     * Holder is loaded, and the instance created, only when getInstance first reads INSTANCE; the
     * JVM runs that class initialisation once.
     */
    private static class Holder {
        static EventReportHelper INSTANCE = new EventReportHelper();
    }
}
