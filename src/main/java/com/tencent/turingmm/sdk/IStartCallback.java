/*
 * Callback with onFailed taking one int and onSuccessed taking two.
 */
package com.tencent.turingmm.sdk;

public interface IStartCallback {
    void onFailed(int i);

    void onSuccessed(int i, int i2);
}
