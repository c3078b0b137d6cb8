// The cloud-config storage that registry.ConfigServiceRegistrar binds to ConfigStorage. The cloud
// config (the maker's server) is not available.
package config;

public class ConfigStorageImpl implements ConfigStorage {
}
