// Stand-in for com.tencent.ep.storage.api.ExtendableDB of the storage SDK (not in the tree, no
// registry serves it): an extra database an app can name in its StorageConfig. The app names
// none, so the type carries nothing here.
package com.tencent.ep.storage.api;

public interface ExtendableDB {
}
