/*
 * Sends a check for one task number and reports the result through the callback.
 */
package scd.check;

public interface ScdCheckAction {

	public void requestScdCheck(long taskNo, ScdCheckCallback callback);
	
}
