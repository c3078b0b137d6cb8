// Stands in for pelmelix.common.module.pgsdk.PageNextCallback of the permission-guide SDK (no
// registry serves it): lets the SDK go on once the app's guide page was shown.
package pelmelix.common.module.pgsdk;

public interface PageNextCallback {

    void onCallback();
}
