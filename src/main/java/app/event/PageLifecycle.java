/*
 * Start, stop and release hooks that ActivityCallback.onDialog receives with its activity.
 */
package app.event;

public interface PageLifecycle {

    void onStart();
    void onStop();
    void onRelease();
}
