package eppushm;

import java.util.Map;

/**
 * A notification message of the push channel as TMFPushMessage takes it over: its ids, texts,
 * display hours, jump and extras.
 */
public class PushMessageInfo {

    public String tid;
    public long sno;
    public int bid;
    public int cmd;
    public long notifyId;
    public String title;
    public String content;
    public int dayStartHour;
    public int dayEndHour;
    public int jumpType;
    public String jumpParam;
    public long expiredTime;
    public byte[] data;
    public Map<String, String> extras;
}
