package com.tencent.transfer.services.dataprovider.object;

/**
 * A browser bookmark (VBOOKMARK) with its properties.
 */
public class BookmarkData extends CalendarComponent {

    @Override
    public ComponentType getType() {
        return ComponentType.BOOKMARK;
    }
}
