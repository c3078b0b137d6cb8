/*
 * A scanner calls onComplete on its worker thread once a scan finishes.
 */
package com.tencent.belnonor.filescanner;

public interface ScanCallback {
    public void onComplete();
}
