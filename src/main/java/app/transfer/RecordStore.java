/*
 * Contract for a store of records with bulk add, update, remove, merge and filter operations on
 * raw Lists, plus lookup of a name by position.
 */
package app.transfer;

import java.util.List;
import java.util.Map;

public interface RecordStore {
    public int count();
    public int getSize();
    public void reset();
    public List getRecords();
    public Map getRecordMap();
    public boolean addRecords(List noMatch);
    public boolean updateRecords(List match, List t, List s2t);
    public boolean removeRecords(List all);
    public boolean mergeRecords(List noMatch, List match, List t);
    public List filterRecords(List filter);
    public String getNameAt(int position);
    public boolean hasRecords(List dst);

    /**
     * Simple key/value pair whose modified flag starts false; the flag is a public field, so
     * callers set and read it directly.
     */
    public static class KeyValue {
        public String key;
        public String value;
        public boolean modified = false;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
