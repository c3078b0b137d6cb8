/*
 * Turns a numeric patch status code into its decimal text and queues it through
 * PatchErrorReporter.
 */
package com.tencent.belnonor.apps.tinker.callback;

public class PatchCodeReporter {

    public static void reportCode(int code) {
        PatchErrorReporter.recordError(String.valueOf(code));
    }
}
