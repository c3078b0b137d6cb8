// The cloud-config fetcher that registry.ConfigServiceRegistrar binds to ConfigFetcher. The cloud
// config (the maker's server) is not available.
package config;

public class ConfigFetcherImpl implements ConfigFetcher {
}
