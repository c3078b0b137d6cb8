/*
 * Callback contract that reports a failure as one integer error code.
 */
package app.callback;

public interface ErrorCallback {

    public void onError(int errorCode);
}
