package com.tencent.qqpim.sdk.interfaces;

/**
 * Keys of the settings store (prefs.SharedPrefsSettings).
 */
public interface PrefKey {

    /** Whether the start tip is shown; StartTipsActivity's "no tip" box turns it off. */
    String START_TIPS = "START_TIPS";
}
