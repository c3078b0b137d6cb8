/*
 * Base for record sets that hold an ordered list of VcardProperty records, a string key and an
 * optional id list. A cursor walks the records: reset moves it to the first record, getProperty
 * reads the current one, moveNext advances it, and isAtEnd tells when it has passed the last
 * record.
 */
package com.tencent.qqpim.sdk.model;

import com.tencent.belnonor.sdk.contract.SyncItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecordSet implements SyncItem {
    /**
     * Position in records that getProperty reads and isAtEnd compares; only reset and moveNext
     * change it.
     */
    private int cursor = 0;
    public ArrayList<VcardProperty> records = new ArrayList<VcardProperty>();
    protected boolean ready;
    protected List<Integer> indexes;
    protected String title = "";

    /**
     * Estimated size of all properties, ids and the key.
     */
    public int estimateSize() {
        int i = 0;
        for (VcardProperty property : records) {
            i += property.estimateSize();
        }
        if (indexes != null) {
            i += indexes.size() << 4;
        }
        // Example: two properties of size 50, three ids and the title "ab" give 43 + 100 + 48 + 4
        // + 72 = 267.
        return 43 + i + (title.length() << 1) + 72;
    }

    @Override
    public String getKey() {
        return title;
    }

    @Override
    public void setKey(String value) {
        this.title = value;
    }

    @Override
    public VcardProperty getProperty() {
        // An empty set yields null; otherwise callers must check isAtEnd first, because a cursor
        // past the last record makes ArrayList.get throw IndexOutOfBoundsException.
        return isDirty() ? null : records.get(cursor);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public boolean moveNext() {
        // Always returns true and advances even past the end.
        cursor += 1;
        return true;
    }

    @Override
    public boolean reset() {
        // With no records, the cursor is left unchanged and false is returned.
        boolean result = false;
        if (records.size() > 0) {
            cursor = 0;
            result = true;
        }
        return result;
    }

    @Override
    public void setProperty(VcardProperty paramVcardProperty) {
        if (paramVcardProperty != null) {
            records.add(paramVcardProperty);
        }
    }

    public void appendRecords(ArrayList<VcardProperty> paramArrayList) {
        if (paramArrayList != null) {
            records.addAll(paramArrayList);
        }
    }

    @Override
    public boolean isDirty() {
        return records.size() <= 0;
    }

    @Override
    public boolean isAtEnd() {
        return cursor >= records.size();
    }

    @Override
    public boolean isHidden() {
        return ready;
    }

    @Override
    public List<Integer> getIds() {
        return indexes;
    }

    public void setIndexes(List<Integer> paramList) {
        this.indexes = paramList;
    }

}
