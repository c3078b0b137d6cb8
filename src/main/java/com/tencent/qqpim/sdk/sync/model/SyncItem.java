/*
 * Mutable record of one sync entry: a key and value with timestamps, position fields, and extra
 * and hash strings. Items order only by priority, so sorting keeps no key or time order, and items
 * of equal priority compare as 0.
 */
package com.tencent.qqpim.sdk.sync.model;

/**
 * 同步条目
 */
public class SyncItem implements SyncItemInfo, Comparable<Object> {

    /**
     * Public and static, so one value is shared by all items.
     */
    public static String defaultTag = null;

    private long timestamp;
    private long updateTime;

    private int type;
    private String key;
    private String value;

    private int count;
    private int priority;
    /**
     * Starts at -1, while the other int fields start at 0.
     */
    private int index = -1;

    private int offset;
    private int length;

    private int order;
    private boolean deleted;
    private String extra;
    private String hash;

    public SyncItem() {
        super();
    }

    /**
     * Throws ClassCastException for anything that is not a SyncItem and NullPointerException for
     * null.
     */
    @Override
    public int compareTo(Object other) {
        SyncItem syncItem = (SyncItem) other;
        return comparePriority(syncItem);
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Compares with < and > rather than subtracting, so extreme values cannot overflow. For
     * example, priorities Integer.MIN_VALUE and 1 give -1, whereas subtraction would wrap to a
     * positive number.
     */
    public int comparePriority(SyncItem other) {
        if (this.priority < other.priority) {
            return -1;
        } else if (this.priority > other.priority) {
            return 1;
        } else {
            return 0;
        }
    }

}
