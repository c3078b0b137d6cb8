/*
 * Defines the two codec operations: encoding a named request, and decoding a named response with a
 * mutable status holder.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.callback;

import java.util.concurrent.atomic.AtomicInteger;

public interface CryptoCodec {

	public abstract byte[] decodeResponse(byte data[], String name,
			AtomicInteger status);

	public abstract byte[] encodeRequest(String name, byte data[]);
}
