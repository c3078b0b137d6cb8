/*
 * Single-method callback that receives a numeric error code.
 */
package login.provider;

public interface ErrorCallback {
    void onError (int retCode);
}
