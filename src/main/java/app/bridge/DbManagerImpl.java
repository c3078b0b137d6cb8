/*
 * Implements CacheStore by building databases on stores taken from the StorageFactory held in
 * ServiceCenter. getDatabase maps an authority name to a store and wraps it in a ProviderDelegate.
 * openDatabases splits configs into default and encrypted groups. For each group, upgradeDatabases
 * compares the version stored under a per-pid key with the configured version. It then runs the
 * matching create, upgrade or downgrade callback and records the new version.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Pair;

import comforclean.tencent.qqpimsecure.storage.DbVersionStore;
import datastore.CacheStore;
import datastore.Database;
import datastore.DatabaseConfig;
import datastore.KeyValueStore;
import zalbemex.service.ContentStore;
import zalbemex.service.StorageFactory;
import sysservice.ServiceCenter;

import java.util.ArrayList;
import java.util.List;

public class DbManagerImpl implements CacheStore {
    // Creates, upgrades or downgrades each database to its configured version
    private void upgradeDatabases(List<Pair<DatabaseConfig, Integer>> dbConfigs, DatabaseConfig.DbType dbType) {
        ContentStore provider = null;
        StorageFactory dbFactory = (StorageFactory) ServiceCenter.get(9);
        // Both recognised types open the same fixed store name. Any other type leaves provider
        // null.
        if (dbType == DatabaseConfig.DbType.DB_DEFAULT) {
            provider = dbFactory.getStore("QQSecureProvider");
        } else if (dbType == DatabaseConfig.DbType.DB_ENCRYPT_DEFAULT) {
            provider = dbFactory.getStore("QQSecureProvider");
        }

        // With no store, the whole list is skipped without error.
        if (provider == null) {
            return;
        }
        ProviderDelegate dbDelegate = new ProviderDelegate(provider);
        DbVersionStore dbVerImpl = new DbVersionStore(provider);

        for (final Pair<DatabaseConfig, Integer> dbConfigPair : dbConfigs) {
            final DatabaseConfig dbConfig = dbConfigPair.first;
            final Integer pid = dbConfigPair.second;

            // Throws on the first invalid config. Entries earlier in the list have already been
            // created or migrated.
            if (dbConfig.getName() == null || dbConfig.getVersion() < 1) {
                throw new IllegalArgumentException("createQQSecureDB failed." + "@pid=" + pid);
            }

            // The version key joins pid and name, so pid 3 with name "cache" gives "3_cache". The
            // same name under different pids is versioned separately.
            String dbNameKey = pid + "_" + dbConfig.getName();
            int version = dbVerImpl.readVersion(dbNameKey);
            // A stored version below 1 means no record, so the database is created. Stored 2 with
            // configured 4 calls onUpgrade(2, 4) and then writes 4. Equal versions do nothing.
            if (version < 1) {
                // The version is recorded only after onCreate returns. If onCreate throws, no
                // version is saved and the next run attempts creation again.
                dbConfig.onCreate(dbDelegate);
                dbVerImpl.addVersion(dbNameKey, dbConfig.getVersion());
            } else if (version < dbConfig.getVersion()) {
                dbConfig.onUpgrade(dbDelegate, version, dbConfig.getVersion());
                dbVerImpl.writeVersion(dbNameKey, dbConfig.getVersion());
            } else if (version > dbConfig.getVersion()) {
                dbConfig.onDowngrade(dbDelegate, version, dbConfig.getVersion());
                dbVerImpl.writeVersion(dbNameKey, dbConfig.getVersion());
            }
        }
    }

    @Override
    public Database getDatabase(String authority) {
        // Null or empty authority throws before any store lookup.
        if (TextUtils.isEmpty(authority)) {
            throw new RuntimeException("authority isEmpty");
        }

        ContentStore provider;
        StorageFactory dbFactory = (StorageFactory) ServiceCenter.get(9);
        // These two authority names match case-insensitively and map to the fixed store. Every
        // other name goes to the factory as given.
        if (authority.compareToIgnoreCase("DefaultDBProvider") == 0) {
            provider = dbFactory.getStore("QQSecureProvider");
        } else if (authority.compareToIgnoreCase("EncryptDefaultDBProvider") == 0) {
            provider = dbFactory.getStore("QQSecureProvider");
        } else {
            provider = dbFactory.getStore(authority);
        }

        return new ProviderDelegate(provider);
    }

    @Override
    public void openDatabases(List<Pair<DatabaseConfig, Integer>> dbInfos) {
        List<Pair<DatabaseConfig, Integer>> dbs = new ArrayList<>();
        List<Pair<DatabaseConfig, Integer>> encryptDbs = new ArrayList<>();

        for (final Pair<DatabaseConfig, Integer> pair : dbInfos) {
            // Only DB_ENCRYPT_DEFAULT goes to the encrypted group. Every other type, DB_DEFAULT or
            // not, is treated as default.
            if (pair.first.getDbType() == DatabaseConfig.DbType.DB_ENCRYPT_DEFAULT) {
                encryptDbs.add(pair);
            } else {
                dbs.add(pair);
            }
        }

        // The default group is processed before the encrypted one.
        upgradeDatabases(dbs, DatabaseConfig.DbType.DB_DEFAULT);
        upgradeDatabases(encryptDbs, DatabaseConfig.DbType.DB_ENCRYPT_DEFAULT);
    }

    @Override
    public KeyValueStore getPrefsStorage(String tag) {
        // Returns a new PrefsStorage each call, backed by the preferences file "ep_" + tag.
        return new PrefsStorage(tag);
    }
}
