package datastore;

/**
 * A database a module registers with CacheStore.openDatabases: its name and version, where it is
 * kept, and the schema steps run when it is created, upgraded or downgraded.
 */
public interface DatabaseConfig {

    /** Where the database is kept. */
    enum DbType {
        DB_DEFAULT,
        DB_ENCRYPT_DEFAULT
    }

    String getName();

    /** The schema version, 1 or more. */
    int getVersion();

    DbType getDbType();

    void onCreate(Database database);

    void onUpgrade(Database database, int oldVersion, int version);

    void onDowngrade(Database database, int oldVersion, int version);
}
