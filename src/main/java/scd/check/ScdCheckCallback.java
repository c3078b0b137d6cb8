/*
 * Receives a check result; ScdCheckRequest passes null when the reply is unusable.
 */
package scd.check;

public interface ScdCheckCallback {

	public void onResult(ScdCheckResult scdCheckResult);
}
