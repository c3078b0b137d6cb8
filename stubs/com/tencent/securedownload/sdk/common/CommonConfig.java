// Stand-in for the secure-download SDK's CommonConfig: the SDK's build-time settings. The addresses
// of the SDK's own servers are not part of this app, so they are empty here and every request to
// them fails (HttpUtil.post reports no 200), which the callers treat as "server not reached".
package com.tencent.securedownload.sdk.common;

public class CommonConfig {

    /** Debug logging of the SDK (passed to Logger.init). */
    public static boolean debug = false;

    /** Whether downloaded apps are installed without asking; the download service sets it per request. */
    public static boolean autoInstall = true;

    /**
     * Stored version code to use when none was saved yet: the Base64 form of "0", as the stored
     * values are Base64 text of the decimal number.
     */
    public static final String defaultVersionCode = "MA==";

    /** Address of the SDK's guid registration server (not available to this app). */
    public static String getGuidUrl() {
        return "";
    }

    /** Address of the SDK's command and report server (not available to this app). */
    public static String getServerUrl() {
        return "";
    }
}
