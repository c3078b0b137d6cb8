package app.birthday.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One birthday record as it is stored in the birthday table and synced with the server: the
 * person (content, phones, qq), the date (calendar, year, month, day, leap month), how and whether
 * to remind, and the sync state (local id, server id, version, operation, md5 of the record).
 */
public class BirthdayData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String localUniqueId;
    public int operation;
    public String content;
    public int memoryType;
    public int remindScheme;
    public int star;
    public int myself;
    public ArrayList<String> phones;
    public int calendar;
    public int year;
    public int month;
    public int day;
    public int isLeapMonth;
    public int remainDays;
    public int intimacy;
    public float weight;
    public String qq;
    public int source;
    public long serverId;
    public long ver;
    public String md5;
    public int lastNotice;
}
