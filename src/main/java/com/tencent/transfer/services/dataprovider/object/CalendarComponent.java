package com.tencent.transfer.services.dataprovider.object;

import java.util.ArrayList;
import java.util.List;

/**
 * One entity the transfer moves between phones (a message, a call log entry, a bookmark, a
 * calendar event): its id and its properties in the order they were added. The properties are
 * read like a cursor, as the vCard composers and the DAOs do: moveToFirst, then
 * getCurrentProperty and moveToNext until isAfterLast.
 */
public abstract class CalendarComponent {

    /**
     * Kind of the entity. Each vCard composer writes only entities of its own kind.
     */
    public enum ComponentType {
        SMS, CALL_LOG, BOOKMARK, CALENDAR
    }

    /**
     * Which parts of an entity a DAO query reads.
     */
    public enum ComponentListener {
        /** Every property, with the MD5 of the photo instead of the photo itself. */
        FILTER_CONTACT_ALL_WITH_PHOTO_MD5
    }

    private String id;

    private final List<CalendarProperty> properties = new ArrayList<CalendarProperty>();

    /**
     * Index of the current property; equal to the property count once the cursor is past the end.
     */
    private int position = 0;

    public abstract ComponentType getType();

    /**
     * Id of the entity in the store it was read from (on the receiving side, the sender's id).
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Appends a property after the existing ones; the cursor position is unchanged.
     */
    public void addProperty(CalendarProperty property) {
        properties.add(property);
    }

    /**
     * Puts the cursor on the first property; false when there is none.
     */
    public boolean moveToFirst() {
        position = 0;
        return !properties.isEmpty();
    }

    /**
     * Advances the cursor by one property; false once it has moved past the last one.
     */
    public boolean moveToNext() {
        if (position < properties.size()) {
            position++;
        }
        return position < properties.size();
    }

    public boolean isAfterLast() {
        return position >= properties.size();
    }

    /**
     * Property under the cursor, or null once the cursor is past the last property.
     */
    public CalendarProperty getCurrentProperty() {
        if (position >= properties.size()) {
            return null;
        }
        return properties.get(position);
    }
}
