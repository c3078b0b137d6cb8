/*
 * Stores events as serialized bytes in two tables of one database reached through the provider
 * name event_db_provider: SyncRequest objects go in event_encrypt_table and TagGroup objects in
 * event_encrypt_table_v2. Each insert writes a seq key and the serialized bytes in data. The
 * queries read a bounded batch back and deserialize it, and each delete removes rows by the same
 * seq key the matching insert stored. Every method looks up the storage service through ServiceHub
 * on each call and keeps no state of its own.
 */
package dralerex;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ep.storage.api.c_2;
import com.tencent.ep.storage.api.g_2;

import app.jce.struct.BigRecord;
import app.net.model.SyncRequest;
import com.tencent.tmf.push.util.JceSerializer;
import core.ServiceHub;
import zalmeria.TagGroup;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 事件数据库实现，库名 event_db 表名 event_encrypt_table（字段 ID(Integer自增) SEQ(String) DATA（BLOB字段））
 */

public class EventDbHelper {

    // register
    public static void registerEventDb() {
        g_2 storageService = ServiceHub.getService(g_2.class);
        // Without a storage service nothing is registered and the call returns quietly.
        if (storageService == null) {
            return;
        }
        // Passes the provider name, the database name event_db, version 1 and the shared creator
        // that builds both tables.
        storageService.a(true, "event_db_provider", "event_db", 1, EventDbSchema.creator);
    }

    public static ArrayList<SyncRequest> queryV1Events() {
        g_2 storageService = ServiceHub.getService(g_2.class);
        c_2 cacheDB = storageService.a("event_db_provider");
        Cursor cursor = null;
        ArrayList<SyncRequest> result = new ArrayList<>();
        try {
            // There is no order by clause, so which 20 rows come back is left to SQLite.
            cursor = cacheDB.a("select * from event_encrypt_table limit 20");
            if (cursor != null && cursor.moveToFirst()) {
                // 遍历游标
                do {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                    if (bytes == null || bytes.length == 0) {
                        // A continue inside a do-while jumps to the loop condition, so moveToNext
                        // still runs and an empty blob is skipped without ending the scan.
                        continue;
                    }
                    // A row whose bytes deserialize to null is left out of the result.
                    SyncRequest req = JceSerializer.deserialize(bytes, new SyncRequest(), false);
                    if (req != null) {
                        result.add(req);
                        Logger.d("EventDBHelper",
                                "query event " + req.type + " session " + req.message + " seq " + req.status);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // Any Throwable, such as a failed deserialization, stops the scan, and the rows
            // already collected are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Works like queryV1Events() but on the v2 table. It reads up to 100 rows, oldest _id first.
     */
    public static ArrayList<TagGroup> queryV2Events() {
        g_2 storageService = ServiceHub.getService(g_2.class);

        c_2 cacheDB = storageService.a("event_db_provider");
        Cursor cursor = null;
        ArrayList<TagGroup> result = new ArrayList<TagGroup>();
        try {
            // 限制上限100条
            cursor = cacheDB.a("select * from event_encrypt_table_v2 order by _id asc limit 100");
            if (cursor != null && cursor.moveToFirst()) {
                // 遍历游标
                do {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                    // Empty blobs and null deserializations are skipped here just as in the v1
                    // scan.
                    if (bytes == null || bytes.length == 0) {
                        continue;
                    }
                    TagGroup req = JceSerializer.deserialize(bytes, new TagGroup(), false);
                    if (req != null) {
                        result.add(req);
                        Logger.d("EventDBHelper",
                                "query event " + req.note + " seq " + req.tagName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // delete from event_encrypt_table where seq = req.seq
    public static boolean deleteEvent(SyncRequest req) {
        g_2 storageService = ServiceHub.getService(g_2.class);
        c_2 cacheDB = storageService.a("event_db_provider");
        // Matches on req.status, the value insertEvent(SyncRequest) stored in seq. Only a negative result
        // counts as failure, so deleting zero rows still returns true.
        long is = cacheDB.a("event_encrypt_table", "seq=" + req.status, null);
        Logger.d("EventDBHelper", "delete event " + req.type + " session " + req.status + " row " + is);

        if (is < 0) {
            return false;
        }
        return true;
    }

    public static boolean deleteEvent(TagGroup req) {
        g_2 storageService = ServiceHub.getService(g_2.class);
        c_2 cacheDB = storageService.a("event_db_provider");
        // Here seq is compared as a quoted string against req.tagName, the value insertEvent(TagGroup)
        // stored.
        long is = cacheDB.a("event_encrypt_table_v2", "seq=" + "'" + req.tagName + "'", null);
        Logger.d("EventDBHelper", "[deleteEventV2] delete event " + req.tagName + " row " + is);

        if (is < 0) {
            return false;
        }
        return true;
    }

    public static boolean insertEvent(SyncRequest req) {
        if (req.extras != null) {
            for (Map.Entry<String, String> entry : req.extras.entrySet()) {
                // A null key rejects the whole event before the database is touched, even if null
                // values in earlier entries were already rewritten.
                if ((entry.getKey() == null)) {
                    return false;
                }
                if (entry.getValue() == null) {
                    // Replaces a null value with the text null inside the caller's map, so
                    // {k=null} becomes {k="null"}, and the serialized bytes below carry that text.
                    entry.setValue("null");
                }
            }
        }

        g_2 storageService = ServiceHub.getService(g_2.class);
        c_2 cacheDB = storageService.a("event_db_provider");
        ContentValues c = new ContentValues();
        // seq holds req.status, the same value deleteEvent(SyncRequest) uses to delete the row.
        c.put("seq", req.status);
        c.put("data", JceSerializer.serialize(req));
        long is = cacheDB.a("event_encrypt_table", c);
        Logger.d("EventDBHelper",
                "insert event " + req.type + " session " + req.message + " row " + is);

        // Only a negative result from the insert counts as failure.
        if (is < 0) {
            return false;
        }
        return true;
    }



    /**
     * 存储事件到 event_encrypt_table_v2 表，details 中有空的键或值时不存储
     */
    public static boolean insertEvent(TagGroup req) {
        if (req.details != null) {
            for (Map.Entry<String, BigRecord> entry : req.details.entrySet()) {
                if ((entry.getKey() == null)) {
                    return false;
                }
                if (entry.getValue() == null) {
                    return false;
                }
            }
        }

        // Unlike insertEvent(SyncRequest), nothing in details is rewritten, so the stored bytes
        // match the object as passed.
        g_2 storageService = ServiceHub.getService(g_2.class);
        c_2 cacheDB = storageService.a("event_db_provider");
        ContentValues c = new ContentValues();
        // tagName is stored as text in seq, which deleteEvent(TagGroup) later matches as a quoted
        // string.
        c.put("seq", req.tagName);
        c.put("data", JceSerializer.serialize(req));
        long is = cacheDB.a("event_encrypt_table_v2", c);
        Logger.d("EventDBHelper",
                "[insertEventV2]insert event " + req.tagName + " row " + is);

        if (is < 0) {
            return false;
        }
        return true;
    }
}
