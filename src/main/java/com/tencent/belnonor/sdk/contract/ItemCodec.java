package com.tencent.belnonor.sdk.contract;

/**
 * Encodes/decodes SyncItem to and from byte[]
 */
public interface ItemCodec {
	
	public abstract byte[] encode(SyncItem source);
	/**
	 * decode declares a checked exception; encode declares none, so callers must handle only
	 * decode's.
	 */
	public abstract SyncItem decode(byte[] source) throws Exception;

}
