/*
 * Routes request encoding and response decoding through one process-wide codec installed with
 * setCodec; until one is installed, both calls return null.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.callback;

import java.util.concurrent.atomic.AtomicInteger;

public class CodecHolder {

	public CodecHolder() {
	}

	private static CryptoCodec codec = null;

	public static void setCodec(CryptoCodec codec2) {
		codec = codec2;
	}

	public static byte[] decodeResponse(byte data[], String name,
			AtomicInteger status) {
		return codec != null ? codec.decodeResponse(data, name, status) : null;
	}

	public static byte[] encodeRequest(String name, byte data[]) {
		return codec != null ? codec.encodeRequest(name, data) : null;
	}

}
