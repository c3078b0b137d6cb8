package app.download.callback;

/**
 * Callback interface to report download errors
 */
public interface DownloadErrorCallback {

    /**
     * Reports the class name, message and line of an error.
     */
    void onErrorReported(String className, String message, int errorLine);
}
