// Stand-in for the EP framework's cloud-config storage that registry.ConfigServiceRegistrar binds to
// ConfigStorage; no member is called.
package config;

public class ConfigStorageImpl implements ConfigStorage {
}
