// Stand-in for com.tencent.beacon.f.a_2 of the Beacon analytics SDK (not served by any registry;
// name as the app uses it): events and notes are not reported.
package com.tencent.beacon.f;

import java.util.Map;

public class a_2 {

    /** A note attached to later reports: nothing is reported. */
    public static void a(String note) {
    }

    /** Nothing is reported; returns false (the event was not recorded). */
    public static boolean a(String eventName, boolean isSucceed, long elapse, long size,
                            Map<String, String> params, boolean isRealTime) {
        return false;
    }
}
