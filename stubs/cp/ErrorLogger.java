// Stand-in for the internal error logger of the Bugly crash SDK (not served by any registry; named
// cp.ErrorLogger as com.tencent.feedback.anr.ANRReport imports it): writes a caught throwable to logcat.
package cp;

import android.util.Log;

public class ErrorLogger {

    /** Logs a throwable the SDK caught and did not rethrow. */
    public static void log(Throwable t) {
        Log.w("CrashReport", Log.getStackTraceString(t));
    }
}
