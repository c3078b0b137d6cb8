/*
 * Holds one public constant, computed once from SystemFeatures when the class is first loaded, so
 * every later read is a plain field access.
 */
package feature.flags;

import feature.flag.SystemFeatures;

public class FeatureFlags {
    public static final boolean enabled = SystemFeatures.isAndroidLollipopOrLater();
}
