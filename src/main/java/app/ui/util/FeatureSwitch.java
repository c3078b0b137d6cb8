/*
 * Caches SystemFeatures.hasFeature(2) once, when the class is first loaded.
 */
package app.ui.util;

import feature.flag.SystemFeatures;

public class FeatureSwitch {
    public static final boolean enabled = checkEnabled();

    private static boolean checkEnabled() {
        return SystemFeatures.hasFeature(2);
    }
}
