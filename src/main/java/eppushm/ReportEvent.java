package eppushm;

import java.util.HashMap;

/**
 * One event of the vendor-push module for the event reporter (EventReportHelper): what happened
 * (event id and name), to which message, on which phone maker's push, for which app.
 */
public class ReportEvent {

    public String uuid;
    public int manufacture;
    public String pkgName;
    public int productId;
    public int eventId;
    public String eventName;
    public String messageId;
    public String taskId;
    public HashMap<String, String> eventParams;
}
