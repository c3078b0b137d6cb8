package com.tencent.wscl.wsdownloader.module.networkload.util;

import download.error.SimpleNetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * One HTTP GET of a download file: request headers are set before connect(), which sends the
 * request and returns the response code; the body is then read from getInputStream(). On a WAP
 * access point the request goes through the carrier proxy ApnManager found.
 * Connect failures are thrown as SimpleNetworkException: -2 malformed url, -8 unknown host,
 * -9 timeout, -10 connection refused, -11 SSL failure, -12 any other I/O failure.
 */
public class HttpConnection {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private final String url;
    private final URL target;
    private final Map<String, String> requestProperties = new LinkedHashMap<String, String>();
    private HttpURLConnection connection;
    private int responseCode = -1;
    private String serverAddress = "";

    private HttpConnection(String url, URL target) {
        this.url = url;
        this.target = target;
    }

    public static HttpConnection create(String url) throws SimpleNetworkException {
        try {
            return new HttpConnection(url, new URL(url));
        } catch (MalformedURLException e) {
            throw new SimpleNetworkException(-2, "malformed url " + url + " " + e.getMessage());
        }
    }

    /**
     * A fresh connection to the address the old one ended at (the redirect target, if it was
     * redirected); request headers are not carried over.
     */
    public static HttpConnection recreate(HttpConnection old) throws SimpleNetworkException {
        if (old.connection != null && old.connection.getURL() != null) {
            return create(old.connection.getURL().toString());
        }
        return create(old.url);
    }

    public void setRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    /**
     * Sends the request and returns the HTTP response code.
     */
    public int connect() throws SimpleNetworkException {
        close();
        try {
            ApnManager.updateApn();
            String proxyHost = ApnManager.getProxyAddress();
            if (ApnManager.isProxy() && proxyHost != null && proxyHost.length() > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
                connection = (HttpURLConnection) target.openConnection(proxy);
                serverAddress = proxyHost;
            } else {
                connection = (HttpURLConnection) target.openConnection();
                serverAddress = resolveAddress(target.getHost());
            }
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> e : requestProperties.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            return responseCode;
        } catch (UnknownHostException e) {
            throw new SimpleNetworkException(-8, "unknown host " + e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new SimpleNetworkException(-9, "connect timeout " + e.getMessage());
        } catch (ConnectException e) {
            throw new SimpleNetworkException(-10, "connect refused " + e.getMessage());
        } catch (SSLException e) {
            throw new SimpleNetworkException(-11, "ssl failure " + e.getMessage());
        } catch (IOException e) {
            throw new SimpleNetworkException(-12, "connect failure " + e.getClass().getName()
                    + " " + e.getMessage());
        }
    }

    private static String resolveAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Content-Length of the response, -1 when the server sends none.
     */
    public long getContentLength() {
        if (connection == null) {
            return -1;
        }
        return parseLong(connection.getHeaderField("Content-Length"));
    }

    /**
     * Total length of the file from a ranged answer's "Content-Range: bytes 0-307199/1234567"
     * header (1234567), -1 when the header is missing or the total is unknown ("*").
     */
    public long getRangeTotalLength() {
        if (connection == null) {
            return -1;
        }
        String range = connection.getHeaderField("Content-Range");
        if (range == null) {
            return -1;
        }
        int slash = range.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        return parseLong(range.substring(slash + 1));
    }

    private static long parseLong(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public InputStream getInputStream() throws IOException {
        if (connection == null) {
            throw new IOException("not connected");
        }
        return connection.getInputStream();
    }

    /**
     * The IP the request went to (the proxy's on a WAP access point), "" before connect().
     */
    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * The status line and response headers, for diagnosing an answer that did not come from the
     * file server.
     */
    public String getResponseInfo() {
        if (connection == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(responseCode);
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                sb.append('\n');
                if (e.getKey() != null) {
                    sb.append(e.getKey()).append(": ");
                }
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }

    public void close() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }
}
