// Stands in for config.ConfigFetcherImpl of the EP framework's cloud-config module (not in the
// tree; no registry serves it): the implementation registry.ConfigServiceRegistrar binds to
// ConfigFetcher. The cloud config (the maker's server) is not available.
package config;

public class ConfigFetcherImpl implements ConfigFetcher {
}
