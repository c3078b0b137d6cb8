/*
 * Declares display callbacks; onLayout also receives an init flag and left and top coordinates.
 */
package com.tencent.belnonor.ui.controller;

public interface ViewCallback {
    void onShow();
    void onHide();
    void onRefresh();
    void onReset();
    void onClear();
    void onLoad();
    void onLayout(boolean init, int left, int top);
}
