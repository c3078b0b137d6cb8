// Stand-in for the EP framework's cloud-config fetcher interface, which registry.ConfigServiceRegistrar
// binds to ConfigFetcherImpl; the app only implements its FetchCallback (vip.DetentionResultHandler).
package config;

public interface ConfigFetcher {

    /**
     * Result of a config fetch: code 0 with the config text, or an error code.
     */
    interface FetchCallback {
        void onResult(int code, String config);
    }
}
