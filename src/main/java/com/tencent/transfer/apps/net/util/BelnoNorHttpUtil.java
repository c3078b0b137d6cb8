package com.tencent.transfer.apps.net.util;

import com.tencent.wscl.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP of the transfer's server talks: one POST of an encoded body.
 */
public class BelnoNorHttpUtil {

    private static final String TAG = "BelnoNorHttpUtil";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts data to url and returns the answer's body; retCode gets the HTTP status, or -1 when
     * the server could not be reached (then null comes back).
     */
    public static byte[] sendHttpData(byte[] data, String url, AtomicInteger retCode) {
        retCode.set(-1);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] body = data == null ? new byte[0] : data;
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            retCode.set(conn.getResponseCode());
            if (retCode.get() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, "sendHttpData() " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
