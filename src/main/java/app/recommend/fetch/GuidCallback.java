/*
 * Receives a GUID from an asynchronous lookup; shown callers pass "" on failure.
 */
package app.recommend.fetch;

public interface GuidCallback {
	void onGuid(String guid);
}
