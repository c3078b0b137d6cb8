// Stand-in for the storage factory of the phone-security host framework (service id 9 of
// sysservice.ServiceCenter; not in the tree, no registry serves it): each namespace is a SQLite
// database file of the app ("<namespace>.db", SqliteContentStore) and a SharedPreferences file
// (SharedPrefsStore). A namespace asked for again gets the same store.
package sysservice;

import java.util.HashMap;

import zalbemex.service.ContentStore;
import zalbemex.service.PrefsStore;
import zalbemex.service.StorageFactory;

public final class SqliteStorageFactory implements StorageFactory {

    private final HashMap<String, SqliteContentStore> stores = new HashMap<>();

    private final HashMap<String, SharedPrefsStore> prefs = new HashMap<>();

    SqliteStorageFactory() {
    }

    @Override
    public synchronized ContentStore getStore(String namespace) {
        SqliteContentStore store = stores.get(namespace);
        if (store == null) {
            store = new SqliteContentStore(namespace);
            stores.put(namespace, store);
        }
        return store;
    }

    @Override
    public synchronized PrefsStore getPrefs(String namespace) {
        SharedPrefsStore store = prefs.get(namespace);
        if (store == null) {
            store = new SharedPrefsStore(namespace);
            prefs.put(namespace, store);
        }
        return store;
    }
}
