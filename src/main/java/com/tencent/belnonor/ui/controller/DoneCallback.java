/*
 * Signals completion through one no-argument method that implementers supply.
 */
package com.tencent.belnonor.ui.controller;

public interface DoneCallback {
    void onDone();
}
