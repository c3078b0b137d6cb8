// Stands in for pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager of the permission-guide
// SDK (no registry serves it): device facts the app hands the SDK.
package pelmelix.common.module.pgsdk.manager;

public interface ITaijiPrivacyManager {

    String getImei();

    String getModel();

    boolean hasAgreePrivacyProtocal();
}
