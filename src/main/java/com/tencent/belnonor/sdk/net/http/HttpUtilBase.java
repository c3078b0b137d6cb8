/*
 * Classifies the active Android network, opens HttpURLConnections either directly or through the
 * proxy described by ProxyConfig, and posts byte payloads. sendData and sendDataWithStatus both go
 * through doSendHttpData2, which borrows a NetworkUtil from RequestLimiter, sends, reads the
 * status and body, and then closes and releases what it borrowed. The network checks read
 * ContextHolder.context, so it must be set before they are called. proxyEnabled is one static flag
 * shared by all callers through its getter and setter.
 */
package com.tencent.belnonor.sdk.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.proxy.ProxyConfig;
import com.tencent.wscl.wslib.platform.Logger;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求基类
 */
class HttpUtilBase {

    protected String label;

    /**
     * 是否关闭连接
     */
    protected boolean closed = false;

    /**
     * 默认的proxy状态
     */
    protected static boolean proxyEnabled = false;

    //----------------------------------方法----------------------------------------

    /**
     * 获得网络状态
     * UNAVAILABLE
     * WIFI
     * UNKNOW
     * NET
     * WAP
     */
    public static NetworkType getNetworkType() {
        NetworkType type;
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkType.UNAVAILABLE;
        }
        NetworkInfo netinfo = null;
        try {
            netinfo = cm.getActiveNetworkInfo();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Only CONNECTING or CONNECTED counts as usable; any other state, or no active network at
        // all, gives UNAVAILABLE.
        if (netinfo == null || !(netinfo.getState() == NetworkInfo.State.CONNECTING || netinfo.getState() == NetworkInfo.State.CONNECTED)) {
            return NetworkType.UNAVAILABLE;
        }
        if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NetworkType.WIFI;
        } else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // A mobile link is WAP when either the system-wide or the context-specific proxy host
            // is set, and NET otherwise.
            if (Proxy.getDefaultHost() != null || Proxy.getHost(ContextHolder.context) != null) {
                type = NetworkType.WAP;
            } else {
                type = NetworkType.NET;
            }
        } else {
            type = NetworkType.UNKNOW;
        }
        return type;
    }

    /**
     * 获得代理链接
     */
    protected HttpURLConnection openProxyConnection(HttpURLConnection url, URL httpUrl) throws Exception {
        if (ProxyConfig.useProxy) {
            Logger.d("BelnoNorHttpUtilBase", "USE_PROXY : " + ProxyConfig.proxyHost);

            String origin = httpUrl.toString();
            final int hostKeyIndex = origin.indexOf("://") + "://".length();
            final int firstIndexOfSlash = origin.indexOf('/', hostKeyIndex);
            String host = null;
            String path = null;
            if (firstIndexOfSlash < 0) {
                host = origin.substring(hostKeyIndex);
                path = "";
            } else {
                host = origin.substring(hostKeyIndex, firstIndexOfSlash);
                path = origin.substring(firstIndexOfSlash);
            }
            Logger.d("BelnoNorHttpUtilBase", "Host : " + host + ", Path : " + path);

            // Type 1 sends the original URL through an HTTP proxy on port 80. Any other type
            // rewrites the request to the proxy host plus the path and passes the real host in the
            // X-Online-Host header.
            if (ProxyConfig.proxyType == 1) {
                Logger.d("BelnoNorHttpUtilBase", "PROXY_TYPE : CT");
                java.net.Proxy mProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(ProxyConfig.proxyHost, 80));
                // The url argument is replaced in every branch, so the returned connection never
                // depends on the value passed in.
                url = (HttpURLConnection) httpUrl.openConnection(mProxy);
            } else {
                Logger.d("BelnoNorHttpUtilBase", "PROXY_TYPE : CM");
                URL mUrl = new URL("http://" + ProxyConfig.proxyHost + path);
                url = (HttpURLConnection) mUrl.openConnection();
                url.setRequestProperty("X-Online-Host", host);
            }
        } else {
            url = (HttpURLConnection) httpUrl.openConnection();
        }

        // Both timeouts are in milliseconds, so the limit is 15 seconds, the same as in
        // openDirectConnection.
        url.setReadTimeout(15000);
        url.setConnectTimeout(15000);

        return url;
    }

    /**
     * 获得直连
     */
    protected HttpURLConnection openDirectConnection(HttpURLConnection url, URL httpUrl) throws Exception {
        url = (HttpURLConnection) httpUrl.openConnection();

        url.setReadTimeout(15000);
        url.setConnectTimeout(15000);

        return url;
    }

	public static boolean isNetworkConnected2() {
		ConnectivityManager cm = (ConnectivityManager) ContextHolder.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = null;
		try {
			// If cm is null, the NullPointerException is caught here, so the method returns false
			// instead of throwing.
			netinfo = cm.getActiveNetworkInfo();
		} catch (Exception ee) {
			Logger.e("BelnoNorHttpUtilBase",
					"isNetworkConnected(): getActiveNetworkInfo Exception");
			netinfo = null;
		}
		if (netinfo == null) {
			Logger.e("BelnoNorHttpUtilBase",
					"isNetworkConnected():netinfo == null)");
			return false;
		} else {
			return netinfo.isConnected();
		}
	}


    /**
     * 获得默认的网络状态
     */
    protected static boolean getProxyEnabled() {
        return proxyEnabled;
    }

    /**
     * 设置网络参数
     */
    public static void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    /**
     * 往指定url中发送数据
     */
    public static byte[] sendData(byte[] data, String url) {
        byte[] res = null;
        if (data == null) {
            return res;
        }
        // Passes timeout 0 and no status holders; null data returns null without touching
        // RequestLimiter.
        res = doSendHttpData2(data, data.length, url, 0, null, null);
        return res;
    }

    public static byte[] sendDataWithStatus(byte[] data, String url,
                                            AtomicInteger responseCodeHolder) {
        byte[] res = null;
        if (data == null) {
            return res;
        }
        // Same as sendData, but the HTTP status is also stored in responseCodeHolder once it is
        // read.
        res = doSendHttpData2(data, data.length, url, 0, responseCodeHolder, null);
        return res;
    }

    /**
     * 往指定url中发送数据
     * @return 响应体内容
     */
    private static final byte[] doSendHttpData2(byte[] data,
                                               int length,
                                               String url,
                                               int timeout,
                                               AtomicInteger responseCodeHolder,
                                               AtomicInteger sendStatusAtomicInteger) {
        byte[] res = null;
        NetworkUtil util = null;
        try {
            // RequestLimiter may refuse by returning null; the call then yields null and leaves
            // responseCodeHolder unchanged.
            util = RequestLimiter.getInstance().acquireRequest(url);
            if (util == null) {
                Logger.w("BelnoNorHttpUtilBase", "httpUtil == null");
                return res;
            }
            util.setTimeout(timeout);
            if (sendStatusAtomicInteger != null) {
                // Both shown callers pass null for sendStatusAtomicInteger, so they always take
                // the plain send path.
                util.sendWithStatus(data, length, sendStatusAtomicInteger);
            } else {
                util.send(data, length);
            }
            int responseCode = util.getResponseCode();
            Logger.d("BelnoNorHttpUtilBase", "postRes = " + responseCode);
            if (responseCodeHolder != null) {
                // The code is recorded even when it is not 200, so callers can tell an HTTP
                // failure from an exception that happened before any code was read.
                responseCodeHolder.set(responseCode);
            }
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // Only HTTP 200 returns a body; every other status, and every caught exception,
                // gives null.
                res = util.getResponseBody();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Logger.e("BelnoNorHttpUtilBase", "doSendHttpData()" + ", " + ex.toString());
        } finally {
            // Runs whether the request succeeded or failed, so a NetworkUtil that was acquired is
            // always closed and handed back to the limiter.
            if (util != null){
                util.close();
                RequestLimiter.getInstance().releaseRequest(util);
            }
        }
        return res;
    }
}
