/*
 * Describes a phone-style control action as two ints: an event kind (recent, home, back, swipe,
 * volume, lock and others) and a swipe direction. Both default to -1, so a field left unset reads
 * as invalid; for example, new MobileKeyEvent(EVENT_SWIPE_SCREEN, DIR_LEFT_TO_RIGHT) stores 3 and
 * 4.
 */
package com.bralevik.rcsdk.input;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MobileKeyEvent {
    public static final int EVENT_INVALID = -1;
    public static final int DIR_INVALID = -1;

    /**
     * Source-retained marker listing no allowed values, so nothing checks that annotated ints
     * match the constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {}

    public static final int EVENT_RECENT = 0;
    public static final int EVENT_HOME = 1;
    public static final int EVENT_BACK = 2;
    public static final int EVENT_SWIPE_SCREEN = 3;
    public static final int EVENT_VOLUME_RAISE = 4;
    public static final int EVENT_VOLUME_DOWN = 5;
    public static final int EVENT_LOCK_SCREEN = 6;
    public static final int EVENT_TURN_OFF_PAGE = 7;
    public static final int EVENT_NOTIFICATION = 8;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SwipeDirection {}
    public static final int DIR_CENTER_TO_LEFT = 0;
    public static final int DIR_CENTER_TO_TOP = 1;
    public static final int DIR_CENTER_TO_RIGHT = 2;
    public static final int DIR_CENTER_TO_BOTTOM = 3;
    public static final int DIR_LEFT_TO_RIGHT = 4;
    public static final int DIR_TOP_TO_BOTTOM = 5;
    public static final int DIR_RIGHT_TO_LEFT = 6;
    public static final int DIR_BOTTOM_TO_TOP = 7;


    @MobileKeyEvent.EventType public int eventType = MobileKeyEvent.EVENT_INVALID;
    @MobileKeyEvent.SwipeDirection public int dir = MobileKeyEvent.DIR_INVALID;

    public MobileKeyEvent() {

    }

    /**
     * Sets only the event kind; dir stays DIR_INVALID.
     */
    public MobileKeyEvent(@EventType int eventType) {
        this.eventType = eventType;
    }

    public MobileKeyEvent(@EventType int eventType, @SwipeDirection int dir) {
        this.eventType = eventType;
        this.dir = dir;
    }
}
