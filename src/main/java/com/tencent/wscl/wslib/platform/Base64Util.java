package com.tencent.wscl.wslib.platform;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码
 * Uses android.util.Base64 with the DEFAULT flags, so encoded output is broken into lines of 76
 * characters, each ending in a line feed.
 */
public class Base64Util {

    /**
     * Returns the Base64 text of the data as ASCII bytes. A null input gives null.
     */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encode(data, Base64.DEFAULT);
    }

    /**
     * Encodes the UTF-8 bytes of the text. A null input gives null.
     */
    public static byte[] encodeString(String text) {
        if (text == null) {
            return null;
        }
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes Base64 text given as ASCII bytes. A null input, or text that is not valid Base64,
     * gives null.
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            FileLog.logError("Base64Util", "decode " + e.toString());
            return null;
        }
    }
}
