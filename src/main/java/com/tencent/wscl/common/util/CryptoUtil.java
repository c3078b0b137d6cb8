package com.tencent.wscl.common.util;

/**
 * Key of the transfer module. The old and the new phone encrypt the packages they exchange (and the
 * transfer's local vcard and log files) with it through EncryptTool, so it is the same on every
 * device: a fixed key of this app.
 */
public class CryptoUtil {

    private static final byte[] KEY = {
            0x3f, (byte) 0xa2, 0x61, 0x0d, (byte) 0x9c, 0x47, (byte) 0xe8, 0x15,
            0x72, (byte) 0xbb, 0x2e, (byte) 0x84, 0x59, (byte) 0xd6, 0x03, 0x6a
    };

    /**
     * Returns a copy of the key, so a caller cannot change it for the others.
     */
    public static byte[] getKey() {
        return KEY.clone();
    }
}
