/*
 * Decides whether the device may run a hotspot from the SDK level and from case-insensitive
 * matches of the model name against two block lists.
 */
package com.tencent.wifi;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class WifiModelChecker {

    public static final String[] blockedModels = {"XT928"};

    /**
     * Checked only when the SDK level is exactly 8.
     */
    public static final String[] legacyBlockedModels = {"GT-I9003", "MB525"};

    /**
     * A null model matches nothing, because equalsIgnoreCase returns false for null, so it counts
     * as supported on SDK 8 or later. Example: "mb525" is refused on SDK 8 but accepted on SDK 9.
     */
    public static boolean isSupportedModel(String model) {
        if (PlatformInfo.getSdkVersion() >= 8) {
            for (int i = 0; i < blockedModels.length; i++) {
                if (blockedModels[i].equalsIgnoreCase(model)) {
                    return false;
                }
            }
            // These models are only blocked below SDK 9
            if (PlatformInfo.getSdkVersion() < 9) {
                for (int j = 0; j < legacyBlockedModels.length; j++) {
                    if (legacyBlockedModels[j].equalsIgnoreCase(model)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Any SDK level below 8 is refused whatever the model.
        return false;
    }
}
