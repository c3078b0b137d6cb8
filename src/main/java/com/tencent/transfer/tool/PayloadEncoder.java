package com.tencent.transfer.tool;

import android.util.Base64;

import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * The pairing text of a transfer QR code: the phone that shows the code encrypts its hotspot data
 * with the transfer key and writes it URL-safe Base64 after the code's "?"; the scanning phone
 * reverses it.
 */
public class PayloadEncoder {

    /**
     * The encrypted text as ASCII bytes, or null when it cannot be encrypted.
     */
    public static byte[] encode(String text) {
        byte[] encrypted = EncryptTool.encryptStringToBytes(text, CryptoUtil.getKey());
        if (encrypted == null) {
            return null;
        }
        return Base64.encode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The plain text of encode's bytes; null when they are no text of this key.
     */
    public static String decode(byte[] data) {
        byte[] encrypted;
        try {
            encrypted = Base64.decode(data, Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return EncryptTool.decryptBytesToString(encrypted, CryptoUtil.getKey());
    }
}
