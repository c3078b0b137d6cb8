package com.tencent.qqpim.sdk.utils;

/**
 * Process-wide state of the app's UI: uiLaunched turns true once the first screen is created.
 */
public class AppEnvironment {

    public static volatile boolean uiLaunched = false;
}
