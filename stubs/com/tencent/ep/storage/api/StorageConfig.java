// Stand-in for com.tencent.ep.storage.api.StorageConfig of the storage SDK (not in the tree, no
// registry serves it): what the app hands StorageInitializer. A null answer means "none".
package com.tencent.ep.storage.api;

import java.util.HashMap;

public interface StorageConfig {

    String getDbName();

    String getDbDir();

    HashMap<String, ExtendableDB> getExtendableDbs();

    HashMap<String, ExtendableEncryptDB> getEncryptDbs();

    String getEncryptKey();
}
