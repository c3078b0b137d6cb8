package app.monitor;

/**
 * One monitoring record: the app and version it comes from, the monitored key and its tag, the
 * event with its extra text, the record type, when it happened, how often and how long. Kept in
 * the ep_mm table by MonitorRecordDao (id is its row id) and uploaded by Reporter.
 */
public class CheckSubscribeResponse {

    /** Row id in ep_mm, 0 before the record is stored. */
    public int id;
    public String appId;
    public String appVersion;
    public String key;
    public String tag;
    public String event;
    public String extra;
    /** 1 for counted calls (merged with a matching stored row), 2 for crashes (sent at once). */
    public int type;
    public long time;
    public int count;
    /** Duration of a timed event. */
    public long cost;
}
