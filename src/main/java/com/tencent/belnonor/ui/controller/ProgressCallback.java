/*
 * Reports progress as a value paired with a total through one method.
 */
package com.tencent.belnonor.ui.controller;

public interface ProgressCallback {
    void onProgress(int progress, int total);
}
