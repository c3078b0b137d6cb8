package app.callback3;

/**
 * Timeout event callback.
 */
public interface TimeoutListener {
    /** Called when a timeout event occurs */
    void onTimeout(int timeoutType);
}
