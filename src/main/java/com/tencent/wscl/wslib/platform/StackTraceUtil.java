/*
 * Formats a Throwable as its toString() line followed by its own stack frames, one per line, each
 * ending in a newline. Cause chains are not included. A null throwable or a null frame array gives
 * null, and null frames are skipped.
 */
package com.tencent.wscl.wslib.platform;

public class StackTraceUtil {
    /*
     * 获取异常的StackTrace的信息
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return null;
        }

        StringBuilder stackBuilder = new StringBuilder();
        stackBuilder.append(tr.toString() + "\n");
        StackTraceElement[] elements = tr.getStackTrace();
        if (elements == null) {
            return null;
        }

        for (StackTraceElement element : elements) {
            if (element != null) {
                stackBuilder.append(element.toString() + "\n");
            }
        }

        return stackBuilder.toString();
    }
}
