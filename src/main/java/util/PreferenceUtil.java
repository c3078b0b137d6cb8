package util;

import android.content.Context;

import app.util.TextCodec;

import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * Turns a stored value into text that is safe to keep in a file or preference and back: encrypted
 * with the default key, then Base64.
 */
public class PreferenceUtil {

    /**
     * The encrypted Base64 text of value; null when value is null or encryption fails.
     */
    public static String encode(Context context, String value) {
        if (value == null) {
            return null;
        }
        return TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(value));
    }

    /**
     * The value encode made the text from; null when the text is null or not valid.
     */
    public static String decode(Context context, String text) {
        if (text == null) {
            return null;
        }
        byte[] data = TextCodec.decode(text.trim());
        if (data == null) {
            return null;
        }
        return EncryptTool.decryptBytesToStringWithDefaultKey(data);
    }
}
