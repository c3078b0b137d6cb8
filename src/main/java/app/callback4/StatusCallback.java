/*
 * Listener for a task's start, status codes and text, retries, details and final result.
 */
package app.callback4;

public interface StatusCallback {
    void onStart();

    void onStatusCode(int statusCode);

    void onStatusText(String text);

    String getStatusText();

    void onRetry(int count);

    void onDetail(String text);

    void onFinish(int result);
}
