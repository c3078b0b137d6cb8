package com.tencent.qqpim.apps.obterel.object;

import prefs.SharedPrefsSettings;

/**
 * Holds the state of the refund entry that the cloud command switches; refresh reads the stored
 * switch again, so the entry follows the newest command at once.
 */
public class ObterelStateHelper {

    private static volatile boolean refundEntryOpen = false;

    public static void refresh() {
        refundEntryOpen = SharedPrefsSettings.getInstance().getBoolean("CLOUD_REFUND_SWITCH_OPEN", false);
    }
}
