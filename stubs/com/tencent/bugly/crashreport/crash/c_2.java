// Stand-in for com.tencent.bugly.crashreport.crash.c_2 of the Bugly crash SDK (not served by any
// registry; name as the app uses it): the ANR monitor; it watches nothing.
package com.tencent.bugly.crashreport.crash;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    /** Starts the ANR monitor: nothing is watched. */
    public void f() {
    }

    /** Stops the ANR monitor. */
    public void g() {
    }
}
