package com.tencent.wscl.wsframework.services.sys.http;

import android.os.Message;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The "WsHTTP" service: posts a body to a URL on a thread of its own, trying again up to
 * retryTimes more times on failure, and tells the listener the outcome (see HttpServiceListener).
 */
public class HttpService {

    private static final String TAG = "HttpService";
    private static final int TIMEOUT_MS = 15000;

    public static final int MSG_SUCC = 1;
    public static final int MSG_FAIL = 2;

    public void sendRequest(final String url, final byte[] body, final HttpServiceListener listener,
            final int type, final int retryTimes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] response = null;
                for (int i = 0; i <= retryTimes && response == null; i++) {
                    try {
                        response = post(url, body);
                    } catch (IOException e) {
                        FileLog.logError(TAG, "sendRequest " + url + " try " + i + " " + e);
                    }
                }
                if (listener != null) {
                    Message msg = Message.obtain();
                    msg.what = response != null ? MSG_SUCC : MSG_FAIL;
                    msg.arg2 = type;
                    msg.obj = response;
                    listener.httpServiceMsg(msg);
                }
            }
        }, TAG).start();
    }

    /**
     * The answer's body; an HTTP status other than 200 is a failure.
     */
    static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] data = body == null ? new byte[0] : body;
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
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
        } finally {
            conn.disconnect();
        }
    }
}
