package operation;

import android.util.Log;

/**
 * Reports items of the user profile: the bound mobile, the guid, the account or country id and
 * the operations done in the app (sync, bind, recover, ...), each under its item type. No profile
 * server can be reached from this build, so every report is written to logcat.
 */
public final class OperationReporter {

    private static final String TAG = "OperationReporter";

    /**
     * @param type item type of the report
     * @param data the item; null for the types that carry none
     */
    public static void report(int type, Object data) {
        Log.i(TAG, "report type=" + type + " data=" + data);
    }
}
