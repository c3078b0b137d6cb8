// Stands in for pelmelix.common.module.pgsdk.ConfirmCallback of the permission-guide SDK (no
// registry serves it): handed to the app's guide pages and windows, which do not call it.
package pelmelix.common.module.pgsdk;

public interface ConfirmCallback {
}
