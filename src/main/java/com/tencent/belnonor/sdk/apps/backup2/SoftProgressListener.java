/*
 * Receives per-package upload percentages; SoftFileOperator reports to it and SoftBackupOperator
 * implements it.
 */
package com.tencent.belnonor.sdk.apps.backup2;

public interface SoftProgressListener {
    void onProgressChanged(int taskItemId, String packageName, int percent);
}
