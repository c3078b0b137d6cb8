package datastore;

import android.util.Pair;

import java.util.List;

/**
 * Storage service of the app's modules, looked up through service.ServiceLocator (implemented by
 * app.bridge.DbManagerImpl): databases by authority and named key-value stores.
 */
public interface CacheStore {

    /** The database of the authority ("DefaultDBProvider", "EncryptDefaultDBProvider", ...). */
    Database getDatabase(String authority);

    /**
     * Creates, upgrades or downgrades each database to its configured version; the Integer of
     * each pair is the process the version is tracked for.
     */
    void openDatabases(List<Pair<DatabaseConfig, Integer>> dbInfos);

    /** The key-value store of the tag. */
    KeyValueStore getPrefsStorage(String tag);
}
