// Stand-in for the EP framework's cloud-config service interface, which registry.ConfigServiceRegistrar
// binds to ConfigServiceImpl; nothing in the app calls a member of it.
package config;

public interface ConfigService {
}
