package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers for images kept in the app's internal files (written with
 * FileUtils.writeInternalFile, e.g. the account avatar stored under the account name) and for
 * images fetched over HTTP. Failures are logged and give null.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Decodes the internal file fileName of the context; null when it is missing or not an image.
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        if (context == null || fileName == null || fileName.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            FileLog.logError(TAG, "loadBitmap " + e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileLog.logError(TAG, "loadBitmap close " + e.toString());
                }
            }
        }
    }

    /**
     * Fetches url on the calling thread and decodes the body; null on a bad url, a network error
     * or data that is not an image.
     */
    public static Bitmap downloadBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            FileLog.logError(TAG, "downloadBitmap " + e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileLog.logError(TAG, "downloadBitmap close " + e.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The bitmap as PNG bytes, e.g. an avatar to send in a request; null for a null bitmap. The
     * context is the caller's and is not needed for the encoding.
     */
    public static byte[] bitmapToBytes(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
