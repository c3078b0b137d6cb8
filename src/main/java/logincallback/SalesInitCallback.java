package logincallback;

/**
 * Result of a step of the after-login work (or of all of them): 0 on success, otherwise the
 * error code of the step that failed.
 */
public interface SalesInitCallback {

    /**
     * @param result 0 on success, otherwise an error code
     */
    void onResult(int result);
}
