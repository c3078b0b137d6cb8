/*
 * Receives the window events that WindowCallbackProxy intercepts and reports.
 */
package viewclick;

interface WindowEventListener {
    void onTouchDown();

    void onWindowFocusChanged();

    void onBackPressed();
}
