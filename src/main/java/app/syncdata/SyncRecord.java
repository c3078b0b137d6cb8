package app.syncdata;

/**
 * Plain holder; until set, name and payload are null and both times 0.
 */
public class SyncRecord {
    public String name;

    public long createTime;

    public long updateTime;

    public byte[] payload;
}
