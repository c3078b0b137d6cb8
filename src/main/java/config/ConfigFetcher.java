// The EP framework's cloud-config fetcher. registry.ConfigServiceRegistrar binds it to
// ConfigFetcherImpl.
package config;

public interface ConfigFetcher {

    /**
     * Result of a config fetch: code 0 with the config text, or an error code.
     */
    interface FetchCallback {
        void onResult(int code, String config);
    }
}
