package com.tencent.belnonor.sdk.net.http;

/**
 * Kind of connection the device is using at the moment, as NetworkUtil.getNetworkType reports it.
 */
public enum NetworkType {
    /** No connection, or one that is neither connecting nor connected. */
    UNAVAILABLE,
    /** Mobile data through a proxy (a WAP gateway). */
    WAP,
    /** Mobile data with direct internet access. */
    NET,
    /** WiFi. */
    WIFI,
    /** Connected through a kind of network that is neither WiFi nor mobile data. */
    UNKNOW
}
