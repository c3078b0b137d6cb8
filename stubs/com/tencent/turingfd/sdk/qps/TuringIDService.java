// Stand-in for com.tencent.turingfd.sdk.qps.TuringIDService of the Turing device-ID SDK (not served
// by any registry). The SDK's server cannot be reached, so no ID is ever issued: the answer carries
// ERROR_NO_ID and an empty OAID.
package com.tencent.turingfd.sdk.qps;

import android.content.Context;

public class TuringIDService {

    /** Error code of "no ID was issued". */
    public static final int ERROR_NO_ID = -1;

    private static final ITuringDID NO_ID = new ITuringDID() {
        @Override
        public int getErrorCode() {
            return ERROR_NO_ID;
        }

        @Override
        public String getOAID() {
            return "";
        }
    };

    public static ITuringDID getTuringDID(Context context) {
        return NO_ID;
    }
}
