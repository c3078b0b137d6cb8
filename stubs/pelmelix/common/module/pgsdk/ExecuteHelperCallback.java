// Stands in for pelmelix.common.module.pgsdk.ExecuteHelperCallback of the permission-guide SDK (no
// registry serves it): the app is told when the SDK's accessibility helper runs (it never runs
// here: no solution).
package pelmelix.common.module.pgsdk;

public interface ExecuteHelperCallback {

    void onStartHelper(HelperAbortCallback helperAbortCallback);

    void onStopHelper();

    void onProcessHelper(int rate);

    /**
     * Handed to the app while the helper runs; the app does not call it.
     */
    interface HelperAbortCallback {
    }
}
