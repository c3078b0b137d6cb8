/*
 * Declares a callback pair: send a message, and post request bytes to a URL with a code returned
 * through retcode.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.concurrent.atomic.AtomicInteger;

public interface TccEngineCallback {

    public void sendMessage(PMessage msg);

    public byte[] sendData(String url, byte[] reqData, AtomicInteger retcode);

}
