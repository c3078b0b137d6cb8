// Stands in for the phone's system messaging providers (Telephony: authorities sms, mms and
// mms-sms, one database) under the test host, which has none. Plain SQLite (in memory, empty at
// start) with the tables the app reads and writes: sms, pdu (MMS), threads and
// canonical_addresses. content://sms[/box][/#] and content://mms[/box][/#] read and write
// messages, content://sms/conversations/# deletes a conversation's messages and
// content://mms-sms/conversations reads the threads table (the "simple" form). A message written
// without a thread joins the thread of its address; the threads' counts, dates and snippets follow
// the messages, and a thread without messages goes. As on the phone, the projection is put into
// the SELECT as given. Reading needs READ_SMS; writing is not kept to the default SMS app, as the
// host cannot tell the app from the phone's messaging app.
package phonestore;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelephonyProvider extends ContentProvider {

    private static final int SMS = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_BOX = 3;
    private static final int SMS_BOX_ID = 4;
    private static final int SMS_CONVERSATION_ID = 5;
    private static final int MMS = 6;
    private static final int MMS_ID = 7;
    private static final int MMS_BOX = 8;
    private static final int MMS_BOX_ID = 9;
    private static final int CONVERSATIONS = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "conversations/*", SMS_CONVERSATION_ID);
        MATCHER.addURI("sms", "*", SMS_BOX);
        MATCHER.addURI("sms", "*/#", SMS_BOX_ID);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "*", MMS_BOX);
        MATCHER.addURI("mms", "*/#", MMS_BOX_ID);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
    }

    /** SMS type (message box) by path, as Telephony.Sms names them. */
    private static final String[] SMS_BOXES = {null, "inbox", "sent", "draft", "outbox", "failed", "queued"};

    /** MMS msg_box by path, as Telephony.Mms names them. */
    private static final String[] MMS_BOXES = {null, "inbox", "sent", "drafts", "outbox"};

    private static final String[] SCHEMA = {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
                    + " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " sub TEXT, sub_cs INTEGER, ct_t TEXT, m_id TEXT, m_type INTEGER, m_size INTEGER, tr_id TEXT,"
                    + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT, text_only INTEGER DEFAULT 0)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                    + " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /** The app asks for no types. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_SMS, "reading messages");
        String table;
        String where;
        List<String> args = args(selectionArgs);
        switch (MATCHER.match(uri)) {
            case CONVERSATIONS:
                table = "threads";
                where = selection;
                break;
            case SMS:
            case SMS_ID:
            case SMS_BOX:
            case SMS_BOX_ID:
                table = "sms";
                where = select(uri, selection, "type", SMS_BOXES, args);
                break;
            case MMS:
            case MMS_ID:
            case MMS_BOX:
            case MMS_BOX_ID:
                table = "pdu";
                where = select(uri, selection, "msg_box", MMS_BOXES, args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        int match = MATCHER.match(uri);
        boolean sms = match == SMS || match == SMS_BOX;
        if (!sms && match != MMS && match != MMS_BOX) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        String boxColumn = sms ? "type" : "msg_box";
        int box = match == SMS || match == MMS ? 0 : indexOf(sms ? SMS_BOXES : MMS_BOXES, uri.getPathSegments().get(0));
        if (box > 0) {
            v.put(boxColumn, box);
        } else if (box < 0) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        } else if (!v.containsKey(boxColumn)) {
            v.put(boxColumn, Telephony.Sms.MESSAGE_TYPE_INBOX);
        }
        if (!v.containsKey("date")) {
            v.put("date", System.currentTimeMillis());
        }
        if (sms && v.getAsLong("thread_id") == null) {
            v.put("thread_id", threadOf(v.getAsString("address")));
        }
        long id = db.insertOrThrow(sms ? "sms" : "pdu", "thread_id", v);
        updateThreads();
        notifyChange(uri);
        return Uri.parse("content://" + uri.getAuthority() + "/" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        List<String> args = args(selectionArgs);
        int count;
        if (match == SMS || match == SMS_ID || match == SMS_BOX || match == SMS_BOX_ID) {
            count = db.update("sms", values, select(uri, selection, "type", SMS_BOXES, args),
                    args.toArray(new String[0]));
        } else if (match == MMS || match == MMS_ID || match == MMS_BOX || match == MMS_BOX_ID) {
            count = db.update("pdu", values, select(uri, selection, "msg_box", MMS_BOXES, args),
                    args.toArray(new String[0]));
        } else {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        if (count > 0) {
            updateThreads();
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        List<String> args = args(selectionArgs);
        switch (MATCHER.match(uri)) {
            case SMS_CONVERSATION_ID:
                args.add(0, String.valueOf(ContentUris.parseId(uri)));
                count = db.delete("sms", and("thread_id = ?", selection), args.toArray(new String[0]));
                break;
            case SMS:
            case SMS_ID:
            case SMS_BOX:
            case SMS_BOX_ID:
                count = db.delete("sms", select(uri, selection, "type", SMS_BOXES, args), args.toArray(new String[0]));
                break;
            case MMS:
            case MMS_ID:
            case MMS_BOX:
            case MMS_BOX_ID:
                count = db.delete("pdu", select(uri, selection, "msg_box", MMS_BOXES, args),
                        args.toArray(new String[0]));
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        // Also when nothing was deleted: the threads' dates and counts are brought up to date.
        updateThreads();
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** All operations of a batch are applied, or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The selection with the message box and the id of the URI (content://sms/inbox/5); their values
     * go into args before the caller's.
     */
    private static String select(Uri uri, String selection, String boxColumn, String[] boxes, List<String> args) {
        String where = selection;
        List<String> path = uri.getPathSegments();
        if (!path.isEmpty() && TextUtils.isDigitsOnly(path.get(path.size() - 1))) {
            where = and("_id = ?", where);
            args.add(0, path.get(path.size() - 1));
        }
        if (!path.isEmpty() && !TextUtils.isDigitsOnly(path.get(0))) {
            int box = indexOf(boxes, path.get(0));
            if (box < 0) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            where = and(boxColumn + " = ?", where);
            args.add(0, String.valueOf(box));
        }
        return where;
    }

    private static int indexOf(String[] boxes, String name) {
        for (int i = 1; i < boxes.length; i++) {
            if (boxes[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The thread of the address (its canonical address alone), made when there is none. */
    private long threadOf(String address) {
        String recipient = address == null ? "" : address;
        long addressId = -1;
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext() && addressId < 0) {
                String known = c.getString(1);
                if (known.equals(recipient) || (PhoneNumberUtils.isWellFormedSmsAddress(recipient)
                        && PhoneNumberUtils.compare(known, recipient))) {
                    addressId = c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        if (addressId < 0) {
            ContentValues v = new ContentValues();
            v.put("address", recipient);
            addressId = db.insertOrThrow("canonical_addresses", null, v);
        }
        c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{String.valueOf(addressId)},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", String.valueOf(addressId));
        v.put("date", System.currentTimeMillis());
        return db.insertOrThrow("threads", null, v);
    }

    /** Counts, dates, snippets and read state of the threads from their messages; empty threads go. */
    private void updateThreads() {
        db.execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL"
                + " UNION SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL)");
        db.execSQL("UPDATE threads SET"
                + " message_count = (SELECT COUNT(*) FROM sms WHERE sms.thread_id = threads._id AND sms.type <> 3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE pdu.thread_id = threads._id AND pdu.msg_box <> 3),"
                + " date = COALESCE((SELECT MAX(date) FROM (SELECT date FROM sms WHERE sms.thread_id = threads._id"
                + " UNION ALL SELECT date * 1000 FROM pdu WHERE pdu.thread_id = threads._id)), date),"
                + " snippet = (SELECT body FROM sms WHERE sms.thread_id = threads._id ORDER BY date DESC LIMIT 1),"
                + " read = NOT EXISTS (SELECT 1 FROM sms WHERE sms.thread_id = threads._id AND sms.read = 0"
                + " AND sms.type = 1)");
    }

    private static List<String> args(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(selectionArgs));
    }

    private static String and(String first, String selection) {
        return TextUtils.isEmpty(selection) ? first : first + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority()), null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
