/*
 * Callbacks that the factory hands to a data engine: they forward messages and post request bytes
 * to a URL, returning the response bytes and setting a code through retcode.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.concurrent.atomic.AtomicInteger;

public interface MessageHandler {

	public void dispatchMessage2(PMessage msg);

    public byte[] sendData(String url, byte[] reqData, AtomicInteger retcode);
}
