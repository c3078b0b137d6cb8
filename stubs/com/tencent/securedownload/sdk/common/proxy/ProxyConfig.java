// Stand-in for ProxyConfig of the secure-download SDK (not served by any registry): the SDK fills
// these from the phone's WAP APN proxy. Apps cannot read APN settings since Android 4.2, so
// nothing sets them here and connections go direct.
package com.tencent.securedownload.sdk.common.proxy;

public class ProxyConfig {

    /** Whether requests go through the carrier's WAP proxy. */
    public static boolean useProxy;

    /** The proxy host, when useProxy is set. */
    public static String proxyHost;

    /** 1: an HTTP proxy on port 80 (CT); otherwise the host is rewritten with X-Online-Host (CM). */
    public static int proxyType;
}
