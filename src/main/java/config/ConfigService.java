// The EP framework's cloud-config service. registry.ConfigServiceRegistrar binds it to
// ConfigServiceImpl; nothing in the app calls it.
package config;

public interface ConfigService {
}
