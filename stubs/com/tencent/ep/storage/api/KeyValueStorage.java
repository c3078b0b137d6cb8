// Stand-in for com.tencent.ep.storage.api.KeyValueStorage of the storage SDK (not in the tree, no
// registry serves it): a named key-value store as StorageService hands it out.
package com.tencent.ep.storage.api;

public interface KeyValueStorage {

    /** The int under key, or defaultValue when there is none. */
    int getInt(String key, int defaultValue);

    void putInt(String key, int value);
}
