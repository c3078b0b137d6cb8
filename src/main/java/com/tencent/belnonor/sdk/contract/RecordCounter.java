/*
 * Declares counting of differences and matches between two strings, plus a source getter and
 * reset.
 */
package com.tencent.belnonor.sdk.contract;

public interface RecordCounter {

	public abstract int countDiffs(String s0, String s1);

	public abstract int countMatches(String s0, String s1);

	public abstract String getSource();

	public abstract void reset();

}
