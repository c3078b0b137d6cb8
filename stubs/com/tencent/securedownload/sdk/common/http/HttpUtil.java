// Stand-in for the secure-download SDK's HttpUtil: posts a request body to a URL and returns the
// response body, with the HTTP status written to result (left 0 when no answer came).
package com.tencent.securedownload.sdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtil {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    /**
     * Blocking POST of data to url. Returns the body of a 200 answer, otherwise null; result holds
     * the status code, or 0 when the request could not be sent.
     */
    public static byte[] post(byte[] data, String url, AtomicInteger result) {
        if (result != null) {
            result.set(0);
        }
        if (url == null || url.length() == 0 || data == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (result != null) {
                result.set(code);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
