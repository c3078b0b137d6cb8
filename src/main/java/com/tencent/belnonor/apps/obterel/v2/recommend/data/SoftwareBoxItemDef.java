/*
 * Groups the int constants used to tag recommendation and backup list entries: row kinds, card
 * kinds, line or grid display, grid span widths, card edge positions, description content and
 * backup card states. Each group is a source-retained annotation, so the annotation itself is
 * dropped and only the plain int constants reach runtime, where callers compare or switch on them.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SoftwareBoxItemDef {
    /**
     * Values are not contiguous (14 is absent), so code must compare against the named constants
     * rather than assume a dense range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_TYPE {
        int TITLE = 1;
        int ITEM_OF_GRID = 2;
        int ITEM_OF_LINE = 3;
        int BUTTON_FOR_MONRE = 4;
        int BUTTON_FOR_INSTALL_ALL = 5;
        int EMPTY_ITEM_OF_GRID = 6;
        int SINGLE_CARD = 7;
        int EMPTY_BOTTOM = 8;
        int BLOCK_TITLE = 9;
        int BACK_UP_ICONS_ITEM = 10;
        int MIDDLE_TEXT_ITEM = 11;
        int GOLD_TITLE = 12;
        int GOLD_ITEM_OF_LINE = 13;
        int ITEM_SEARCH = 15;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RECOMMEND_CARD_TYPE {
        int NECESSARY_CARD = 1;
        int CLASSIFIC_CARD = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DISPLAY_TYPE {
        int LINE = 0;
        int GRID = 1;
    }

    /**
     * The values read as spans out of a 12-wide row: 4 is a third, 3 a quarter, and 12 the full
     * line.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GRID_SPAN {
        int SPAN_OF_ONE_THIRD = 4;
        int SPAN_OF_ONE_FOUR = 3;
        int SPAN_OF_LINE = 12;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CARD_ORIENTATION {
        int NONE = 0;
        int LEFT = 1;
        int MIDDLE_OF_ONE_GRID = 2;
        int RIGHT = 3;
        int UP = 4;
        int DOWN = 5;
        int MIDDLE_OF_LINE = 6;
        int WHOLE = 7;
        int BOTTOM = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_DESC_CONTENT {
        int PKG_SIZE = 0;
        int STAR_RATING = 1;
        int DOWNLOAD_TIMES = 2;
        int SIZE_AND_STAR_RATING = 3;
        int SIZE_AND_DOWNLOAD_TIMES = 4;
        int STAR_RATING_AND_DOWNLOAD_TIMES = 5;
    }

    /**
     * These codes start at 16, above every ITEM_TYPE value, and are listed out of numeric order.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BACK_UP_CARD_TYPE {
        int RECOVER_CARD = 17;
        int UNRECOVER_CARD = 16;
        int DOWNLOADING_CARD = 18;
        int UNPREPARED_CARD = 19;
    }
}
