package app.image;

public interface ImageRequestor {
	interface Callback {
	}
	
	/**
	 * Requests an image by type and priority; Callback declares no methods.
	 */
	void requestImage(int type, int priority, Callback callback);
}
