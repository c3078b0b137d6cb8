package com.bralevik.rcsdk;

import android.app.Application;

/**
 * Entry of the rc SDK: the host initialises it once with its application and whether the test
 * environment is used.
 */
public final class RCSdk {

    private static volatile Application application;
    private static volatile boolean test;

    private RCSdk() {
    }

    public static void init(Application app, boolean isTest) {
        application = app;
        test = isTest;
    }

    /** Whether the SDK was initialised for the test environment. */
    public static boolean getTest() {
        return test;
    }
}
