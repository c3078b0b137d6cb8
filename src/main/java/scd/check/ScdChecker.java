/*
 * Public entry point for task checks; ScdCheckManager implements it by delegating to
 * ScdCheckRequest.
 */
package scd.check;

public interface ScdChecker {

	public void requestScdCheck(long taskNo, ScdCheckCallback callback);
	
}
