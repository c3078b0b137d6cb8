// Stand-in for com.tencent.feedback.eup.b_2 of the crash report SDK (not served by any registry;
// name as the app uses it): caught exceptions are not reported.
package com.tencent.feedback.eup;

public class b_2 {

    /** Nothing is reported; returns false. */
    public static boolean a(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        return false;
    }
}
