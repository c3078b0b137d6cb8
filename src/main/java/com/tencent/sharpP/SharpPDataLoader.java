/*
 * Reads a whole raw resource or content Uri into a byte array, and returns null when the source
 * cannot be opened.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SharpPDataLoader {

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and closes it in finally. An
     * IOException stops the copy, and the bytes gathered so far are returned, possibly as an empty
     * array.
     */
    private static byte[] readAll(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);

        ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        try {
            int cnt = 0;
            while ((cnt = bis.read(buffer)) != -1) {
                bout.write(buffer, 0, cnt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bout.toByteArray();
    }

    /**
     * Opens the Uri through the context's ContentResolver; a missing target is logged and gives
     * null rather than an exception.
     */
    public static byte[] loadFromUri(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            return readAll(is);
        } catch (FileNotFoundException e) {
            Log.e("SharpPDecode", "Uri resoure not find.");
        }
        return null;
    }

    public static byte[] loadFromResource(Resources res, int id) {
        try {
            InputStream is = res.openRawResource(id);
            return readAll(is);
        } catch (Resources.NotFoundException e) {
            Log.e("SharpPDecode", "RAW resoure not find, rawId: " + id );
        }
        return null;
    }

}
