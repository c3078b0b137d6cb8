/*
 * Callback set for a task's start, finish with a success flag, and cancel.
 */
package app.loadcallback;

public interface ProgressListener {
    interface ProgressCallback {
        void onStart();
        void onFinish(boolean success);
        void onCancel();
    }
}
