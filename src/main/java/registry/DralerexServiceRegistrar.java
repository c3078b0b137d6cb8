/*
 * Binds StatsCallback to EventReporterAdapter in the service locator; ServiceHub.init calls it
 * first.
 */
package registry;

import core.ServiceHub;
import dralerex.EventReporterAdapter;
import filter.StatsCallback;

public class DralerexServiceRegistrar {
    public static void register() {
        ServiceHub.registerService(StatsCallback.class, EventReporterAdapter.class);
    }
}
