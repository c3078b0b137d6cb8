package com.tencent.qqpim.sdk.interfaces;

/**
 * Keys of the settings store (prefs.SharedPrefsSettings).
 */
public interface PrefKey {

    /** Whether the start tip is shown; StartTipsActivity's "no tip" box turns it off. */
    String START_TIPS = "START_TIPS";

    /** Data-change reminder on or off (the settings page's switch writes the same key). */
    String DATA_CHANGE_CHECK_SWITCH = "DATA_CHANGE_CHECK_SWITCH";

    /** Seconds between two data-change checks, chosen on DataNotificationSetActivity. */
    String DATA_CHANGE_CHECK_INTERVAL = "DATA_CHANGE_CHECK_INTERVAL";

    /** The data types the data-change check looks at. */
    String DATA_CHANGE_CHECK_TYPES = "DATA_CHANGE_CHECK_TYPES";

    /** When the data-change check was last scheduled (milliseconds). */
    String LAST_CHECK_DATA_TIME = "LAST_CHECK_DATA_TIME";
}
