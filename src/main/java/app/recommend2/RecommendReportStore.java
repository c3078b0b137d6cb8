/*
 * Persists ReportManager.ReportEntry objects as serialized blobs in the ep_recommend_report table.
 * The database comes from the CacheStore service, with ReportDbCallback supplying the schema. It
 * is opened by open or lazily by the first saveReport. getReports reads every stored entry and
 * then deletes all rows, so each entry is handed out only once. The public methods are
 * synchronized on the store, which serializes opens, inserts and read-and-clear.
 */
package app.recommend2;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

public class RecommendReportStore {
    private datastore.Database database;

    private List<ReportManager.ReportEntry> queryReports() {
        Cursor cursor = database.query("ep_recommend_report", null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<ReportManager.ReportEntry> entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A blob that fails to deserialize comes back null and is skipped, yet its row is
            // still deleted by clearReports below.
            ReportManager.ReportEntry entry = (ReportManager.ReportEntry) Serializer.deserialize(cursor.getBlob(cursor.getColumnIndex("data")));
            if (entry != null) {
                entries.add(entry);
            }
        }
        cursor.close();
        // Every row is deleted after the read, so a second getReports returns an empty list unless
        // new reports were saved in between.
        clearReports();
        return entries;
    }

    private synchronized void openDatabase() {
        if (database != null) {
            return;
        }
        datastore.CacheStore cacheStore = service.ServiceLocator.get(datastore.CacheStore.class);
        if (cacheStore != null) {
            List<Pair<datastore.DatabaseConfig, Integer>> callbacks = new ArrayList<>();
            Pair pair = new Pair(new ReportDbCallback(), 2);
            callbacks.add(pair);
            cacheStore.openDatabases(callbacks);
            // If the service does not provide this database, the field stays null. getReports then
            // returns empty lists and saveReport retries the open.
            database = cacheStore.getDatabase("EncryptDefaultDBProvider");
        } else {
            database = null;
        }
    }

    public synchronized void open() {
        openDatabase();
    }

    @VisibleForTesting
    long insertReport(ReportManager.ReportEntry entry) {
        long id = -1;
        if (entry != null) {
            if (entry.item != null && entry.item.context != null && entry.report != null) {
                ContentValues values = new ContentValues();
                values.put("reportContext", entry.item.context);
                values.put("data", Serializer.serialize(entry));
                id = database.insert("ep_recommend_report", values);
            }
        }
        return id;
    }

    public synchronized List<ReportManager.ReportEntry> getReports() {
        if (database == null) {
            return new ArrayList<>();
        }
        List<ReportManager.ReportEntry> entries = queryReports();
        // A null cursor makes queryReports return null, so an empty list is returned instead.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    void clearReports() {
        if (database != null) {
            database.execSQL("delete from ep_recommend_report");
        }
    }

    public synchronized void saveReport(ReportManager.ReportEntry entry) {
        if (database == null) {
            // The store opens lazily, so reports can be saved without calling open first. When the
            // service is unavailable, the entry is dropped.
            openDatabase();
            if (database == null) {
                return;
            }
        }

        insertReport(entry);
    }
}
