// Stands in for pelmelix.common.module.pgsdk.RequestCallback of the permission-guide SDK (no
// registry serves it): the outcome of a guide request.
package pelmelix.common.module.pgsdk;

public interface RequestCallback {

    /**
     * permissions[i] ended with results[i] (0 granted).
     */
    void onCallback(int[] permissions, int[] results);
}
