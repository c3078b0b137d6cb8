/*
 * Singleton view of screen state. Active and unlocked delegate to PushCore's combined checks, and
 * landscape means any orientation other than portrait, read from the context's current
 * configuration.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.content.res.Configuration;

public class ScreenStatus {
    public static boolean enabled;

    private ScreenStatus() {
    }

    public static ScreenStatus getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isScreenActive() {
        if(PushCore.isScreenOn()) {
                return true;
        }
        return false;
    }

    public boolean isLandscape() {
        return PushCore.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isUnlockedScreen() {
        return PushCore.isUnlocked();
    }


    private interface Holder{
        ScreenStatus INSTANCE = new ScreenStatus();
    }

}
