/*
 * Reports messages with a PMessage payload, per-type error results, and position-within-total
 * status.
 */
package com.tencent.belnonor.ui.controller;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface MessageCallback {

    void onMessage(int messageType, PMessage param);

    void onResult(int messageType, int err);

    void onStatus(int result, int position, int total);
}
