// Stand-in for the EP framework's cloud-config service that registry.ConfigServiceRegistrar binds to
// ConfigService; no member is called, and the cloud config (the maker's server) is not available.
package config;

public class ConfigServiceImpl implements ConfigService {
}
