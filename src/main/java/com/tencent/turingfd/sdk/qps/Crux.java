package com.tencent.turingfd.sdk.qps;

public class Crux {
    public static long lastTime = -1L;
    public static Integer cachedValue;

    // Always ends in the catch block and falls back to an empty string.
    public static String tryDecode(String str) {
        String result = "";
        try {
            // throw null raises a NullPointerException, which the catch swallows, so str is never
            // used.
            throw null;
        } catch (Exception ignored) {
        }
        return result;
    }
}
