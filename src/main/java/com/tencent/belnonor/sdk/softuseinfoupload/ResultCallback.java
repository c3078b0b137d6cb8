/*
 * Callback that carries the integer result code when an upload finishes.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

public interface ResultCallback {
    void onResult(int errCode);
}
