// The cloud-config service that registry.ConfigServiceRegistrar binds to ConfigService. The cloud
// config (the maker's server) is not available.
package config;

public class ConfigServiceImpl implements ConfigService {
}
