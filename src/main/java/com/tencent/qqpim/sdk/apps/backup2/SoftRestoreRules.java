/*
 * Decides whether a software restore should be retried from its retry count.
 */
package com.tencent.qqpim.sdk.apps.backup2;

public class SoftRestoreRules {

    /**
     * True only for counts above one: 1 gives false, 2 gives true.
     */
    public static final boolean isRetryNeeded(int retryCount) {
        boolean needed = false;
        if (retryCount > 1) {
            needed = true;
        }
        return needed;
    }
}
