// Stand-in for com.tencent.beacon.event.UserAction of the Beacon analytics SDK (not served by any
// registry): events are not reported.
package com.tencent.beacon.event;

import java.util.Map;

public class UserAction {

    /** Nothing is reported; returns false (the event was not recorded). */
    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
                                       Map<String, String> params, boolean isRealTime) {
        return false;
    }

    /** Nothing is reported; returns false (the event was not recorded). */
    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
                                       Map<String, String> params, boolean isRealTime, boolean isImmediatelyUpload) {
        return false;
    }

    public static void setUserID(String userId) {
    }

    public static void setQQ(String qq) {
    }
}
