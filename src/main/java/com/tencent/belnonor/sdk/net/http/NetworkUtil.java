package com.tencent.belnonor.sdk.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Network helper of the sdk. The network state comes from HttpUtilBase (getNetworkType, which
 * reads ContextHolder.context) and from the checks below. An instance is one POST to one url,
 * handed out by RequestLimiter: send (or sendWithStatus), then getResponseCode and, for 200,
 * getResponseBody, then close; RequestLimiter.releaseRequest calls release.
 */
public class NetworkUtil extends HttpUtilBase {

    private final String url;

    /**
     * Connect and read timeout in ms; 0 keeps the 15000 ms of openProxyConnection.
     */
    private int timeout = 0;

    private HttpURLConnection connection = null;

    /**
     * Request method of getConnection: 0 GET, anything else POST (setMethod).
     */
    private int method = 1;

    private int responseCode = -1;

    private byte[] responseBody = null;

    /**
     * Set when a send found the server refusing the connection; login flows read and clear it to
     * tell a refused connection from other failures.
     */
    private static volatile boolean networkConnectRefuse = false;

    public NetworkUtil(String url) {
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Method for the connection getConnection opens: 0 GET, any other value POST. send and
     * sendWithStatus always POST.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Opens (through the proxy when one is set) the connection to this request's url with the
     * method of setMethod, for callers that read a response themselves (e.g. image downloads); the
     * caller connects it and reads it, close disconnects it.
     */
    public HttpURLConnection getConnection() throws Exception {
        connection = openProxyConnection(null, new URL(url));
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        connection.setRequestMethod(method == 0 ? "GET" : "POST");
        if (label != null) {
            connection.setRequestProperty("User-Agent", label);
        }
        return connection;
    }

    /**
     * Posts the first length bytes of data and waits for the status code.
     */
    public void send(byte[] data, int length) throws Exception {
        sendWithStatus(data, length, null);
    }

    /**
     * Like send; sendStatus (when not null) is set to 1 once the whole body was written, so a
     * caller can tell a failure after sending from one before it.
     */
    public void sendWithStatus(byte[] data, int length, AtomicInteger sendStatus) throws Exception {
        connection = openProxyConnection(null, new URL(url));
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        if (label != null) {
            connection.setRequestProperty("User-Agent", label);
        }
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setFixedLengthStreamingMode(length);
        OutputStream out;
        try {
            out = connection.getOutputStream();
        } catch (ConnectException e) {
            networkConnectRefuse = true;
            throw e;
        }
        try {
            out.write(data, 0, length);
            out.flush();
        } finally {
            out.close();
        }
        if (sendStatus != null) {
            sendStatus.set(1);
        }
        responseCode = connection.getResponseCode();
    }

    /**
     * The HTTP status of the last send, -1 before any answer.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The whole response body, read on the first call; null without a connection.
     */
    public byte[] getResponseBody() throws Exception {
        if (responseBody == null && connection != null) {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                responseBody = bytes.toByteArray();
            } finally {
                in.close();
            }
        }
        return responseBody;
    }

    /**
     * Disconnects; the status code and a body already read stay readable.
     */
    public void close() {
        closed = true;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Drops what is left of the request once its limiter slot is given back.
     */
    public void release() {
        close();
        responseBody = null;
    }

    public static boolean isNetworkConnectRefuse() {
        return networkConnectRefuse;
    }

    public static void setNetworkConnectRefuse(boolean refuse) {
        networkConnectRefuse = refuse;
    }

    /**
     * Whether there is a network that is connected or connecting, by getNetworkType.
     */
    public static boolean isNetworkAvailable() {
        return getNetworkType() != NetworkType.UNAVAILABLE;
    }

    /**
     * Whether the active network of the given context is connected. False for a null context or
     * when the system cannot be asked.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            info = null;
        }
        return info != null && info.isConnected();
    }

    /**
     * Dotted form of an IPv4 address as WifiInfo.getIpAddress returns it, lowest byte first.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);
    }
}
