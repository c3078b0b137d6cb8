/*
 * Meets ScdChecker by creating a fresh ScdCheckRequest for every call.
 */
package scd.check;

public class ScdCheckManager implements ScdChecker {

	@Override
	public void requestScdCheck(long taskNo, ScdCheckCallback callback) {
		new ScdCheckRequest().requestScdCheck(taskNo, callback);
	}

}
