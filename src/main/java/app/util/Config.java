/*
 * Holds package-private static flags and settings. useCache and trackUsage copy enabled, and
 * releaseMode takes its negation, once when the class initializes.
 */
package app.util;

/**
 * config flags
 *
 */
final class Config {

    static boolean enabled = true;
    static boolean testMode = false;
    
    static boolean verbose = false;
    
    static boolean strictMode = false;
    
    static boolean logEnabled = false;
    
    static boolean netEnabled = false;
    
    static int retryCount = 2;
    
    static boolean useCache = enabled;
    
    static boolean releaseMode = !enabled;

    static boolean trackUsage = enabled;

    static String configKey = "YOUR_CONFIG_KEY";
}
