/*
 * Declares a named session with readiness and open checks, byte reading, named string entries, a
 * limit and close.
 */
package com.tencent.belnonor.sdk.contract;

public interface StorageSession {

	public abstract boolean isReady();

	public abstract String getName();

	public abstract byte[] readBytes();

	public abstract void setName(String name);

	public abstract boolean isOpen();

	public abstract void setEntry(String name, String value);

	public abstract void setLimit(int limit);

	public abstract void close();

}
