/*
 * Receives log text and errors, and returns log text when asked.
 */
package app.callback4;

public interface LogCallback {

    void onLog(String log);

    public String getLog();

    void onError(Throwable throwable);
}
