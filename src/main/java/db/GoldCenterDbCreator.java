/*
 * Describes the goldcenter schema at version 3. createTables queues CREATE TABLE IF NOT EXISTS
 * statements for four tables whose names come from RemoteConfigDefaults. upgrade queues the
 * catch-up statements for a database stored at an older version. Each statement is handed to the
 * given OperationBatch through addDelete, and nothing runs until that batch's execute is called.
 */
package db;

import app.gold.util.Log2;
import app.gold.util.RemoteConfigDefaults;

/**
 * 用于提供获取数据库创建以及表的创建的类
 */
public class GoldCenterDbCreator {
    public String getDbName() {
        return "goldcenter";
    }

    /**
     * Raising this value makes upgrade run with the stored version as oldVersion.
     */
    public int getDbVersion() {
        return 3;
    }

    public void createTables(OperationBatch operationBatch) {
        this.createLogTable(operationBatch);
        this.createTaskTable(operationBatch);
        this.createTaskRecordTable(operationBatch);
        this.createAccountLogTable(operationBatch);

    }

    /**
     * Steps depend only on oldVersion and add up. From version 1, the account log table is created
     * with coin_type already in it, then coin_type is added to the getTrtKey and getAhtKey tables.
     * From version 2, only the three ALTER statements run. From version 3, nothing is queued.
     */
    public void upgrade(OperationBatch operationBatch, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            this.createAccountLogTable(operationBatch);
        }
        if (oldVersion < 3) {
            operationBatch.addDelete("alter table " + RemoteConfigDefaults.getTrtKey() + " add coin_type INTEGER");
            operationBatch.addDelete("alter table " + RemoteConfigDefaults.getAhtKey() + " add coin_type INTEGER");
            // A table created by the step above already has coin_type, so altering it when
            // upgrading from version 1 would add the column twice.
            if (oldVersion >= 2) {
                operationBatch.addDelete("alter table " + RemoteConfigDefaults.getAhtFlKey() + " add coin_type INTEGER");
            }
        }

    }

    public void onDowngrade(OperationBatch operationBatch, int oldVersion, int newVersion) {

    }

    private void createLogTable(OperationBatch operationBatch) {
        // Catching Throwable lets a failure while building one statement be logged without
        // stopping the other create methods from queuing theirs.
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + RemoteConfigDefaults.getAhtKey()
                    + " (id INTEGER PRIMARY KEY,tid INTEGER,period INTEGER,date INTEGER,sdate INTEGER,coin_type INTEGER,context BLOB)";
            operationBatch.addDelete(sql);
        } catch (Throwable e) {
            Log2.logError("GoldCenterDbCreator", e);
        }
    }

    private void createAccountLogTable(OperationBatch operationBatch) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + RemoteConfigDefaults.getAhtFlKey()
                    + " (id INTEGER PRIMARY KEY,tid INTEGER,period INTEGER,date INTEGER,sdate INTEGER,context BLOB,coin_type INTEGER,accountId INTEGER)";
            operationBatch.addDelete(sql);
        } catch (Throwable e) {
            Log2.logError("GoldCenterDbCreator", e);
        }
    }

    private void createTaskTable(OperationBatch operationBatch) {
        try {
            //任务表
            String sql = "CREATE TABLE IF NOT EXISTS " + RemoteConfigDefaults.getTrtKey()
                    + " (id INTEGER PRIMARY KEY,tid INTEGER,coin INTEGER,period INTEGER,coin_type INTEGER,max_count INTEGER,rule_id INTEGER)";
            operationBatch.addDelete(sql);
        } catch (Throwable e) {
            Log2.logError("GoldCenterDbCreator", e);
        }
    }

    private void createTaskRecordTable(OperationBatch operationBatch) {
        try {
            // The record table carries no coin_type column, and no upgrade step adds one.
            String sql = "CREATE TABLE IF NOT EXISTS " + RemoteConfigDefaults.getUstdKey()
                    + " (id INTEGER PRIMARY KEY,tid INTEGER,date INTEGER,account INTEGER)";
            operationBatch.addDelete(sql);
        } catch (Throwable e) {

            Log2.logError("GoldCenterDbCreator", e);
        }
    }
}
