// Stands in for config.ConfigStorageImpl of the EP framework's cloud-config module (not in the tree;
// no registry serves it): the implementation registry.ConfigServiceRegistrar binds to
// ConfigStorage. The cloud config (the maker's server) is not available.
package config;

public class ConfigStorageImpl implements ConfigStorage {
}
