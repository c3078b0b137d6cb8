/*
 * Declares three no-argument callbacks for implementers; it holds no state.
 */
package com.tencent.belnonor.ui.controller;

public interface ActionCallback {
    void onStart2();
    void onPause2();
    void onStop2();
}
