// Stand-in for sysservice.ServiceCenter of the phone-security framework the app's ep modules were
// built to run in (the host; not in the tree, no registry serves it): hands out the host's services
// by id. Here the host is the app itself: id 4 is the thread service (a zalbemex.service.LegacyEntry
// over the host thread manager comforclean.pelmelix.common.f_2), id 9 the storage factory
// (SqliteStorageFactory: SQLite databases and SharedPreferences files of the app). Other ids have
// no service.
package sysservice;

import zalbemex.service.LegacyEntry;

public final class ServiceCenter {

    /** Id of the thread service. */
    public static final int THREAD_SERVICE = 4;

    /** Id of the storage factory. */
    public static final int STORAGE_FACTORY = 9;

    private static volatile LegacyEntry threadService;

    private static volatile SqliteStorageFactory storageFactory;

    private ServiceCenter() {
    }

    /** The service of the id, made on first use; null for an id with no service. */
    public static Object get(int id) {
        switch (id) {
            case THREAD_SERVICE:
                if (threadService == null) {
                    synchronized (ServiceCenter.class) {
                        if (threadService == null) {
                            threadService = new LegacyEntry(0L, "ServiceCenter-thread");
                        }
                    }
                }
                return threadService;
            case STORAGE_FACTORY:
                if (storageFactory == null) {
                    synchronized (ServiceCenter.class) {
                        if (storageFactory == null) {
                            storageFactory = new SqliteStorageFactory();
                        }
                    }
                }
                return storageFactory;
            default:
                return null;
        }
    }
}
