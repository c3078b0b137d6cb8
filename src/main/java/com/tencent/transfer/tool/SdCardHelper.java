package com.tencent.transfer.tool;

import android.app.Activity;

/**
 * The choose screen's one-time tip on where received files are stored: shown until the user has
 * taken note of it (start).
 */
public class SdCardHelper {

    private static final String KEY_TIP_SHOWN = "key_sdcard_tip_shown";

    private final Activity activity;

    public SdCardHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean needShowDialog() {
        return !SharePrefUtil.getBoolean(KEY_TIP_SHOWN, false);
    }

    /** The user has read the tip. */
    public void start() {
        SharePrefUtil.setBoolean(KEY_TIP_SHOWN, true);
    }
}
