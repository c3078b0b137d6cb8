// Stand-in for com.tencent.ep.storage.impl.storage.StorageConfig of the storage SDK (not in the
// tree, no registry serves it): the SDK's settings, here the authority of the content provider
// that serves its databases to other processes. The app declares no such provider (the stand-in
// storage service opens databases in-process), so there is no authority: getAuthority is null.
package com.tencent.ep.storage.impl.storage;

public class StorageConfig {

    private static final StorageConfig INSTANCE = new StorageConfig();

    private StorageConfig() {
    }

    public static StorageConfig getInstance() {
        return INSTANCE;
    }

    public String getAuthority() {
        return null;
    }
}
