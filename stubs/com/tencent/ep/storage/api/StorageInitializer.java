// Stand-in for com.tencent.ep.storage.api.StorageInitializer of the storage SDK (not in the tree,
// no registry serves it). It keeps the app's StorageConfig; the storage service (h_2) places its
// databases in the configured directory. The stand-in keeps no encrypted databases (platform
// SQLite has no encryption), so the encryption key and the extra database maps are not used.
package com.tencent.ep.storage.api;

public class StorageInitializer {

    private static volatile StorageConfig config;

    public void init(StorageConfig storageConfig) {
        config = storageConfig;
    }

    /** The config the app passed to init, or null before that. */
    static StorageConfig getConfig() {
        return config;
    }
}
