/*
 * Keeps a ";"-separated list of ids in shared preferences under "S_C_I_L", encrypted with
 * EncryptTool's default key and stored as hex. appendId loads and decrypts the list, appends one
 * id, then re-encrypts and saves it; getIds loads it and keeps only all-digit tokens. Every method
 * but isHexDigits is synchronized on the class, so appendId's read-modify-write cannot interleave
 * with another call.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;

import prefs.SharedPrefsSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CleanupIdCache {

    /**
     * Builds the new list by appending, for example "12;34" plus "56" gives "12;34;56", and an
     * empty store gives "56". There is no duplicate check.
     */
    static synchronized void appendId(String sncId) {
        String ids = loadIds();
        if (!TextUtils.isEmpty(ids)) {
            ids = ids + ";" + sncId;
        } else {
            ids = sncId;
        }
        saveIds(ids);
    }

    public static synchronized List<String> getIds() {
        List<String> result = new ArrayList<>();
        String ids = loadIds();
        if (!TextUtils.isEmpty(ids)) {
            // Tokens with non-digit characters are dropped, so "12;ab;34" yields [12, 34].
            String[] allId = ids.split(";");
            for (String id : allId) {
                if (TextUtils.isDigitsOnly(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * Returns "" when nothing is stored or decryption throws. If hex decoding or decryption yields
     * null, the stored string is returned unchanged.
     */
    private static synchronized String loadIds() {
        String ids = SharedPrefsSettings.getInstance().getString("S_C_I_L", "");
        if (!TextUtils.isEmpty(ids)) {
            try {
                byte[] bytes = decodeHex(ids);
                if (bytes != null) {
                    bytes = EncryptTool.decryptBytesWithDefaultKey(bytes);
                    if (bytes != null) {
                        ids = new String(bytes,"utf-8");
                    }
                }
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                ids = "";
            }
        }
        return ids;
    }

    /**
     * Converts each pair of characters to one byte, so "0aff" gives {0x0a, -1}. An odd final
     * character is ignored, any non-hex pair makes the result null, and null or empty input also
     * gives null.
     */
    private static synchronized byte[] decodeHex(String src) {
        byte[] ret = null;
        //检查参数
        if (src != null && src.length() > 0) {
            ret = new byte[src.length() / 2];
            boolean error = false;
            for (int i = 0; i < (ret.length); i++) {
                String hex = src.substring(i * 2, i * 2 + 2);
                //检查两个字符,必须是十六进制数字,否则不进行转换,保持返回值为null
                if (!TextUtils.isEmpty(hex) && isHexDigits(hex)) {
                    int value = Integer.parseInt(hex, 16);
                    // Masking and then casting keeps the low 8 bits, so "ff" becomes the signed
                    // byte -1.
                    ret[i] = (byte) (0xff & value);
                } else {
                    error = true;
                    break;
                }
            }
            if (error) {
                //如果有错误则返回null
                ret = null;
            }
        }
        return ret;
    }

    /**
     * True when every character has a radix-16 value according to Character.digit; an empty string
     * counts as true.
     */
    private static boolean isHexDigits(String cs) {
        int sz = cs.length();
        for (int i = sz; --i >= 0; ) {
            if (Character.digit(cs.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty string is never written, so the stored list cannot be cleared this way. If
     * encryption returns null, the plain text is stored instead.
     */
    private static synchronized void saveIds(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            try {
                byte[] bytes = ids.getBytes("utf-8");
                if (bytes != null) {
                    bytes = EncryptTool.encryptBytesWithDefaultKey(bytes);
                    if (bytes != null) {
                        ids = encodeHex(bytes);
                    }
                }
                System.gc();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ids = "";
            }
            SharedPrefsSettings.getInstance().putString("S_C_I_L", ids);
        }
    }

    /**
     * Writes two lowercase hex characters per byte, for example {0x0a, -1} gives "0aff". Null or
     * empty input gives "", and so does running out of memory.
     */
    private static synchronized String encodeHex(byte[] src) {
        String ret;
        try {
            StringBuilder builder = new StringBuilder();
            if (src != null && src.length > 0) {
                for (byte aSrc : src) {
                    //取出每个字节的无符号字面值,并将无符号整数转换成16进制的字符串
                    String hex = Integer.toHexString(0xff & aSrc);
                    //整数转成十六进制表示
                    //如果转换成的十六进制码长度小于2,则在前面添0
                    if (hex.length() < 2) {
                        // append(int) writes the character '0', so 0x0a, which Integer.toHexString
                        // writes as "a", becomes "0a".
                        builder.append(0);
                    }
                    builder.append(hex);
                }
            }
            ret = builder.toString();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }
}
