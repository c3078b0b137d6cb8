package download.model;

/**
 * Kinds of network access; the two GPRS entries tell WAP from internet access points.
 */
public enum ConnectionType {
    
    CT_NONE,	// 没有网络连接
    CT_WIFI,	// WIFI接入点
    CT_GPRS_WAP,// WAP接入点
    CT_GPRS_NET	// 互联网接入点
}
