/*
 * Abstract base config that fixes the database type DB_ENCRYPT_DEFAULT, the name ep_recommend and
 * version 1.
 */
package app.recommend2;

import datastore.DatabaseConfig;

public abstract class RecommendDbConfig implements DatabaseConfig {

    @Override
    public DbType getDbType() {
        return DbType.DB_ENCRYPT_DEFAULT;
    }

    @Override
    public String getName() {
        return "ep_recommend";
    }

    @Override
    public int getVersion() {
        return 1;
    }

}
