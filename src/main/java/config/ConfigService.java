// Stands in for config.ConfigService of the EP framework's cloud-config module (not in the tree; no
// registry serves it). registry.ConfigServiceRegistrar binds it to ConfigServiceImpl; nothing in the
// app calls it.
package config;

public interface ConfigService {
}
