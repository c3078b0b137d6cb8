/*
 * Supplies the table name that the open helper uses in CREATE TABLE.
 */
package sales.dbhelper;

public abstract class TableNameProvider {
    public abstract String getTableName();
}
