/*
 * Holds the app's Android Context in a static field; setContext must run before any code that
 * reads AppContext.context.
 */
package app;

import android.content.Context;

/**
 * app的上下文，方便在其它地方访问
 */
public class AppContext {
    /** app上下文context */
    public static Context context;
    public static boolean enabled = true;

    /**
     * 设置 app context
     */
    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
