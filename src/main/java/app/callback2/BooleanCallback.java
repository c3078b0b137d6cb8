/*
 * Single-method boolean result callback; ServiceRegistry maps it to LogoutCallback.
 */
package app.callback2;

public interface BooleanCallback {
    void onResult(boolean result);
}
