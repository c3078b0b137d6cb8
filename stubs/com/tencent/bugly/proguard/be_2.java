// Stand-in for com.tencent.bugly.proguard.be_2 of the Bugly crash SDK (not served by any registry;
// name as the app uses it): its native crash handler reports nothing.
package com.tencent.bugly.proguard;

public class be_2 {

    private static final be_2 INSTANCE = new be_2();

    /** The crash module, which gives the native crash handler. */
    public final CrashModule x = new CrashModule();

    public static be_2 a() {
        return INSTANCE;
    }

    public static class CrashModule {
        private final NativeCrashHandler handler = new NativeCrashHandler();

        public NativeCrashHandler getNativeExceptionHandler() {
            return handler;
        }
    }

    /** Receives native crashes: nothing is reported. */
    public static class NativeCrashHandler {
        public void handleNativeException2(int pid, int uid, long frameAddress, long signal, String stackInfo,
                                           String dumpFilePath, String codeMsg, String errorAddr, String soName,
                                           int exceptionType, String threadName, int force, int pidLive,
                                           int handleDelay, String ptm, String rqdsigAddr, String[] anrSumpInfo) {
        }
    }
}
