// The EP framework's cloud-config storage. registry.ConfigServiceRegistrar binds it to
// ConfigStorageImpl; nothing in the app calls it.
package config;

public interface ConfigStorage {
}
