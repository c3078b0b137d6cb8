package com.tencent.transfer.services.dataprovider.object;

/**
 * One property of an entity as three strings, like a vCard line NAME;PARAMS:VALUE: index 0 the
 * name (e.g. "TITLE"), 1 its parameters, 2 its value. Unset fields are null.
 */
public class CalendarProperty {

    private final String[] fields = new String[3];

    /**
     * Field at index 0 (name), 1 (parameters) or 2 (value).
     */
    public String getValue(int index) {
        return fields[index];
    }

    public void setValue(int index, String value) {
        fields[index] = value;
    }
}
