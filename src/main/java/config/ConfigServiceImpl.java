// Stands in for config.ConfigServiceImpl of the EP framework's cloud-config module (not in the tree;
// no registry serves it): the implementation registry.ConfigServiceRegistrar binds to
// ConfigService. The cloud config (the maker's server) is not available.
package config;

public class ConfigServiceImpl implements ConfigService {
}
