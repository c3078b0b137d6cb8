// Stand-in for the EP framework's cloud-config fetcher that registry.ConfigServiceRegistrar binds to
// ConfigFetcher; no member is called, and the cloud config (the maker's server) is not available.
package config;

public class ConfigFetcherImpl implements ConfigFetcher {
}
