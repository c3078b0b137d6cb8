package app.util;

import android.util.Base64;

/**
 * Turns binary data into a single line of Base64 text for storage in preferences, files and
 * request fields, and back.
 */
public class TextCodec {

    /**
     * Base64 text without line breaks. A null input gives null.
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Decodes Base64 text; line breaks are accepted. A null input, or text that is not valid
     * Base64, gives null.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 text given as ASCII bytes, with the same rules as decode(String).
     */
    public static byte[] decode(byte[] text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
