// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.MD5Util of the WeChat-clean SDK (no
// registry serves it): the key a rule's groups of rubbish are cached under.
package com.tencent.qqpimsecure.wechatclean.scanner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * The middle 16 of the 32 hex digits of text's MD5 (UTF-8); null when text is null.
     */
    public static String encyptToSubHexString(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
