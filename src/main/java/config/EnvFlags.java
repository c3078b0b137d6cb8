package config;

/**
 * Boolean flags allow invert behavior by config params.
 * Use with care.
 */
final class EnvFlags {
    static boolean releaseEnv = true;   // Master switch for release
    static boolean testSwitch = false;
    static boolean logcatEnabled = false;       // Logcat output
    static boolean fileLogEnabled = false;       // File log output
    static int logLevel = 2;         // Log level
    static boolean googlePlay = false;       // GooglePlay channel
    static boolean featureSwitch = false;
    /**
     * Both fields take releaseEnv's value once, at class load. Later changes to releaseEnv don't
     * reach them unless they are set again.
     */
    static boolean sharkReleaseEnv = releaseEnv;  // ConfigParamsInner.SHARK_RELEASE_ENV
    static boolean debugSwitch = false;
    static boolean syncEnabled = releaseEnv;
    static String lcCode = "LC_PLACEHOLDER";
}
