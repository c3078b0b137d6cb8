// Stands in for pelmelix.common.KcSdkShellManager, the loader of the king-card (carrier data plan)
// SDK, which no registry serves and which talks to the carrier's service: the SDK is never loaded,
// so it hands out no interface (its callers then close their page).
package pelmelix.common;

import dualsim.common.IJalmeRexInterface;

public class KcSdkShellManager {
    private static final KcSdkShellManager INSTANCE = new KcSdkShellManager();

    public static KcSdkShellManager getInstance() {
        return INSTANCE;
    }

    public IJalmeRexInterface getJalmeRexInterface() {
        return null;
    }
}
