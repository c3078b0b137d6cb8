/*
 * Fixed integer resource IDs for the splash layouts and views, read by SplashActivity. Each value
 * must equal the ID of the packaged resource, or inflating and view lookups fail.
 */
package com.tencent.belnonor.adsplash;

public final class SplashResources {
    public static final class LayoutRes {
        public static final int adViewLayout = 2131493526;
        public static final int splashLayout = 2131493829;
    }

    public static final class IdRes {
        public static final int skipTextId = 2131299511;
        public static final int adContainerId = 2131299787;
    }

    public static final class MiscRes {
        public static final int resId = 2131625413;
    }
}
