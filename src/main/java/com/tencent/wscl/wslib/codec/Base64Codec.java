package com.tencent.wscl.wslib.codec;

import android.util.Base64;

/**
 * Base64 as text: one line, URL-safe alphabet, so that an encoded name can also be a file name.
 */
public final class Base64Codec {

    private static final int FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    private Base64Codec() {
    }

    public static String encode2(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
