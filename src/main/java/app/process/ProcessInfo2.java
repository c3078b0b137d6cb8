package app.process;

import android.content.Context;

import app.AppContext;
import app.monitor3.ProcessNameUtil;

/**
 * The running process: the application context it was started with and its name.
 */
public class ProcessInfo2 {

    /**
     * Stores the application context for the whole process (kept in AppContext.context).
     */
    public static void setContext(Context context) {
        AppContext.setContext(context);
    }

    /**
     * The application context set at start-up; null before setContext.
     */
    public static Context getAppContext() {
        return AppContext.context;
    }

    /**
     * Name of the current process, "" when it cannot be found.
     */
    public static String getProcessName() {
        return ProcessNameUtil.getCurrentProcessName();
    }
}
