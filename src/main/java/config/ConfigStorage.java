// Stands in for config.ConfigStorage of the EP framework's cloud-config module (not in the tree; no
// registry serves it). registry.ConfigServiceRegistrar binds it to ConfigStorageImpl; nothing in the
// app calls it.
package config;

public interface ConfigStorage {
}
