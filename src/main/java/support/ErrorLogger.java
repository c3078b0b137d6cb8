package support;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * The push module's record of an error it caught and goes on after.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void report(Throwable e) {
        Logger.e("TMF_PUSH", e);
    }
}
