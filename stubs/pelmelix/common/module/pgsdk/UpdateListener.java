// Stands in for pelmelix.common.module.pgsdk.UpdateListener of the permission-guide SDK (no
// registry serves it): permission states the SDK saw change.
package pelmelix.common.module.pgsdk;

public interface UpdateListener {

    /**
     * ids[i] now has state values[i] (0 granted).
     */
    void onCallback(int[] ids, int[] values);
}
