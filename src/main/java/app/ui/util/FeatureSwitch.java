package app.ui.util;

import feature.flag.SystemFeatures;

public class FeatureSwitch {
    /**
     * Evaluated once at class load; later changes are never seen.
     */
    public static final boolean enabled = checkEnabled();

    private static boolean checkEnabled() {
        boolean flag = SystemFeatures.hasFeature(2);
        return flag;
    }
}
