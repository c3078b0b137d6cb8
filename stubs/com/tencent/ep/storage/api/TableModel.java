// Stand-in for com.tencent.ep.storage.api.TableModel of the storage SDK (not in the tree, no
// registry serves it): a named, versioned group of tables whose create, upgrade and downgrade
// steps run through a SqlExecutor. No model exists in the tree.
package com.tencent.ep.storage.api;

public interface TableModel {

    /** Where a model's tables are kept. The tree names no location. */
    enum Location {
    }

    String getName();

    int getVersion();

    Location getLocation();

    void onCreate(SqlExecutor executor);

    void onUpgrade(SqlExecutor executor, int oldVersion, int newVersion);

    void onDowngrade(SqlExecutor executor, int oldVersion, int newVersion);

    /**
     * Runs a model's steps on a DBService. The stand-in takes no statements (no model in the tree
     * issues any), so flush has nothing to send.
     */
    class SqlExecutor {

        private final DBService dbService;

        public SqlExecutor(DBService dbService) {
            this.dbService = dbService;
        }

        public void flush() {
        }
    }
}
