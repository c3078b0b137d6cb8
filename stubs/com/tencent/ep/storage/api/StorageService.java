// Stand-in for com.tencent.ep.storage.api.StorageService of the storage SDK (not in the tree, no
// registry serves it): looked up through the app's service locator for named key-value stores. The
// app binds no implementation to it (its registrar binds g_2 to h_2).
package com.tencent.ep.storage.api;

public interface StorageService {

    KeyValueStorage getStorage(String name);
}
