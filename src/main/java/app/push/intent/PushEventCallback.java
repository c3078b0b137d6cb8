package app.push.intent;

public interface PushEventCallback {
    void onAction(int visual);
	/**
	 * Same as onAction, with an extra string payload.
	 */
	void onActionWithData(int visual, String data);
}
