/*
 * Binds ConfigService, ConfigStorage and ConfigFetcher to their implementation classes through
 * ServiceHub.registerService; ServiceHub.init calls this fourth, after the scheduler binding.
 */
package registry;

import config.ConfigFetcher;
import config.ConfigFetcherImpl;
import config.ConfigService;
import config.ConfigServiceImpl;
import config.ConfigStorage;
import config.ConfigStorageImpl;
import core.ServiceHub;

public class ConfigServiceRegistrar {

    public static void register() {
        ServiceHub.registerService(ConfigService.class, ConfigServiceImpl.class);
        ServiceHub.registerService(ConfigStorage.class, ConfigStorageImpl.class);
        ServiceHub.registerService(ConfigFetcher.class, ConfigFetcherImpl.class);
    }
}
