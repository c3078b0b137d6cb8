// Stand-in for the EP framework's cloud-config storage interface, which registry.ConfigServiceRegistrar
// binds to ConfigStorageImpl; nothing in the app calls a member of it.
package config;

public interface ConfigStorage {
}
