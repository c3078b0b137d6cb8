// Stand-in for ProxyConfig of the secure-download SDK (not served by any registry): the SDK fills
// these from the phone's WAP APN proxy. Apps cannot read APN settings since Android 4.2, so
// nothing on the phone sets them; the local replacement of the app's server (localserver
// .LocalServer) sets them to itself, so the app's NetworkUtil requests reach it.
package com.tencent.securedownload.sdk.common.proxy;

public class ProxyConfig {

    /** Whether requests go through the carrier's WAP proxy. */
    public static boolean useProxy;

    /** The proxy host, when useProxy is set. */
    public static String proxyHost;

    /** 1: an HTTP proxy on port 80 (CT); otherwise the host is rewritten with X-Online-Host (CM). */
    public static int proxyType;
}
