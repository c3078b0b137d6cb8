/*
 * Declares a pair of string-to-string encode and decode calls.
 */
package com.tencent.belnonor.sdk.contract;

public interface Transcoder {

	public abstract String encode(String record);

	public abstract String decode(String record);

}
