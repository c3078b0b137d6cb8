package app.push.message;

/**
 * The payload arrives as a JSON string keyed by an integer tag.
 */
public interface PushMessageCallback {
	void onMessage(int tag, String propsJson);
}
