/*
 * Turns a byte array into text lines by transforming it with a lazily built key, and returns an
 * empty array if anything throws.
 */
package com.tencent.turingfd.sdk.qps;

public class LineDecoder {

    public static byte[] keyBytes = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0,
    };

    public static byte[] decodedKey;

    public static final String[] EMPTY_LINES = new String[0];

    public static String[] decodeLines(byte[] data) {
        try {
            // The key is built on the first call and cached in a static field; if building it
            // throws, an empty key is cached instead, so later calls skip this block.
            if (LineDecoder.decodedKey == null) {
                try {
                    byte[] encodedKey = LineDecoder.keyBytes;
                    int version = SdkInfo.version;
                    String decoded = IoUtils.decodeString(encodedKey);
                    LineDecoder.decodedKey = decoded.getBytes();
                } catch (Exception e) {
                    LineDecoder.decodedKey = new byte[0];
                }
            }
            byte[] transformed = IoUtils.transform(data, LineDecoder.decodedKey);
            // Splits on newline only, and String.split drops trailing empty strings, so a final
            // newline adds no empty last line.
            return new String(transformed).split("\\n");
        } catch (Throwable t) {
            return LineDecoder.EMPTY_LINES;
        }
    }
}
