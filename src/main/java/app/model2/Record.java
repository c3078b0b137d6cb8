/*
 * Mutable holder for one record's identity, text, timing and counter fields, exposing a subset
 * through RecordInfo and ordering instances by priority through Comparable. The setters store
 * values as given, with no validation of nulls or ranges.
 */
package app.model2;

public class Record implements Comparable, RecordInfo {
    /**
     * Static, so one value is shared by every Record and subclass instance rather than stored per
     * record.
     */
    public static String shared_name;

    private long timestamp;
    private long modifiedTime;
    private int id;
    private String name;
    private String label;
    private int rank;
    private int size;
    private int count;
    private int flags;
    private boolean enabled;
    private String description;
    private String summary;
    private int priority;
    /**
     * Starts at -1 rather than the zero an int field would otherwise default to.
     */
    private int sortIndex = -1;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setId(int value) {
        id = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    @Override
    public void setDescription(String value) {
        description = value;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setSummary(String value) {
        summary = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void setSize(int value) {
        size = value;
    }

    public void setRank(int value) {
        rank = value;
    }

    public void setCount(int value) {
        count = value;
    }

    public int getCount() {
        return count;
    }

    /**
     * Orders by priority alone, ascending: a record with priority 2 against one with 5 yields -1,
     * and equal priorities yield 0 whatever the other fields hold. A null argument throws
     * NullPointerException on the field read.
     */
    public int compareRank(Record other) {
        if (priority < other.priority) {
            return -1;
        }
        if (priority > other.priority) {
            return 1;
        }
        return 0;
    }

    public void setModifiedTime(long value) {
        modifiedTime = value;
    }

    /**
     * Raw Comparable, so the cast accepts any Object at compile time but throws ClassCastException
     * at run time for anything that is not a Record.
     */
    @Override
    public int compareTo(Object o) {
        Record other = (Record) o;
        return compareRank(other);
    }
}
