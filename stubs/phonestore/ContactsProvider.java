// Stands in for the phone's system contacts provider (ContactsContract, authority
// com.android.contacts) under the test host, which has none. Plain SQLite (in memory, empty at
// start) with the tables and URIs the app reads and writes: raw_contacts, data (by mimetype),
// groups, the contacts view (one contact per raw contact: no aggregation) and phone_lookup.
// Deletes follow the contract: a raw contact or group of an account is only marked deleted
// unless the caller is a sync adapter; one of no account goes at once. A change by a caller that
// is no sync adapter marks the raw contact dirty and counts up its version. Reading needs
// READ_CONTACTS, writing WRITE_CONTACTS.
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACT_ID = 6;
    private static final int PHONE_LOOKUP = 7;
    private static final int GROUPS = 8;
    private static final int GROUP_ID = 9;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups/#", GROUP_ID);
    }

    private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8, data9,"
            + " data10, data11, data12, data13, data14, data15, data_sync1, data_sync2, data_sync3, data_sync4";

    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
                    + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                    + " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
                    + " pinned INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                    + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                    + " last_time_contacted INTEGER, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                    + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0,"
                    + " phonetic_name TEXT, sort_key TEXT, sort_key_alt TEXT,"
                    + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                    + " data15 TEXT, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                    + " dirty INTEGER NOT NULL DEFAULT 0, title TEXT, title_res INTEGER, res_package TEXT,"
                    + " notes TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " group_visible INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1,"
                    + " auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0,"
                    + " group_is_read_only INTEGER NOT NULL DEFAULT 0,"
                    + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
            // A contact per raw contact that is not deleted: the contact id is the raw contact id.
            "CREATE VIEW view_contacts AS SELECT _id, _id AS name_raw_contact_id, display_name,"
                    + " display_name_alt, display_name_source, phonetic_name, sort_key, sort_key_alt, starred,"
                    + " pinned, custom_ringtone, send_to_voicemail, times_contacted, last_time_contacted,"
                    + " CAST(_id AS TEXT) AS lookup, 1 AS in_visible_group,"
                    + " (SELECT d._id FROM data d WHERE d.raw_contact_id = raw_contacts._id"
                    + " AND d.mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                    + "' AND d.data15 IS NOT NULL LIMIT 1) AS photo_id,"
                    + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = raw_contacts._id"
                    + " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                    + " FROM raw_contacts WHERE deleted = 0",
            "CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
                    + " r.contact_id AS contact_id, data.mimetype AS mimetype, data.is_primary AS is_primary,"
                    + " data.is_super_primary AS is_super_primary, data.data_version AS data_version, "
                    + DATA_COLUMNS + ", r.account_name AS account_name, r.account_type AS account_type,"
                    + " r.data_set AS data_set, r.sourceid AS sourceid, r.version AS version, r.dirty AS dirty,"
                    + " r.deleted AS deleted, r.sync1 AS sync1, r.sync2 AS sync2, r.sync3 AS sync3, r.sync4 AS sync4,"
                    + " r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
                    + " r.starred AS starred, r.custom_ringtone AS custom_ringtone,"
                    + " r.send_to_voicemail AS send_to_voicemail, r.times_contacted AS times_contacted,"
                    + " r.last_time_contacted AS last_time_contacted, CAST(r.contact_id AS TEXT) AS lookup"
                    + " FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id",
            // PhoneLookup's columns, one row per phone number of a contact.
            "CREATE VIEW view_phone_lookup AS SELECT r._id AS _id, r._id AS contact_id, d._id AS data_id,"
                    + " r.display_name AS display_name, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
                    + " d.data4 AS normalized_number, CAST(r._id AS TEXT) AS lookup, r.starred AS starred,"
                    + " r.custom_ringtone AS custom_ringtone, r.send_to_voicemail AS send_to_voicemail,"
                    + " r.times_contacted AS times_contacted, r.last_time_contacted AS last_time_contacted,"
                    + " 1 AS in_visible_group, 1 AS has_phone_number"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " WHERE r.deleted = 0 AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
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
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, "reading contacts");
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case RAW_CONTACT_ID:
                return db.query("raw_contacts", projection, withId(uri, selection), idArgs(uri, selectionArgs),
                        null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_ID:
                return db.query("view_data", projection, withId(uri, selection), idArgs(uri, selectionArgs),
                        null, null, sortOrder);
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_ID:
                return db.query("view_contacts", projection, withId(uri, selection), idArgs(uri, selectionArgs),
                        null, null, sortOrder);
            case PHONE_LOOKUP:
                List<Long> dataIds = phoneMatch(uri.getLastPathSegment());
                return db.query("view_phone_lookup", projection, and(in("data_id", dataIds), selection),
                        args(dataIds, selectionArgs), null, null, sortOrder);
            case GROUPS:
                return db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
            case GROUP_ID:
                return db.query("groups", projection, withId(uri, selection), idArgs(uri, selectionArgs),
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS, "writing contacts");
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                v.remove(RawContacts._ID);
                if (!isSyncAdapter(uri)) {
                    v.put(RawContacts.DIRTY, 1);
                }
                id = db.insertOrThrow("raw_contacts", RawContacts.ACCOUNT_NAME, v);
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
                notifyChange(uri);
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
            case DATA:
                Long rawId = v.getAsLong(Data.RAW_CONTACT_ID);
                if (rawId == null || TextUtils.isEmpty(v.getAsString(Data.MIMETYPE))) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required");
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(Data.MIMETYPE))
                        && TextUtils.isEmpty(v.getAsString(StructuredName.DISPLAY_NAME))) {
                    v.put(StructuredName.DISPLAY_NAME, joinName(v));
                }
                v.remove(Data._ID);
                id = db.insertOrThrow("data", null, v);
                rawContactsChanged(uri, Collections.singletonList(rawId));
                notifyChange(uri);
                return ContentUris.withAppendedId(Data.CONTENT_URI, id);
            case GROUPS:
                v.remove(Groups._ID);
                if (!isSyncAdapter(uri)) {
                    v.put(Groups.DIRTY, 1);
                }
                id = db.insertOrThrow("groups", Groups.TITLE, v);
                notifyChange(uri);
                return ContentUris.withAppendedId(Groups.CONTENT_URI, id);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS, "writing contacts");
        int count;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT_ID:
                String rawSelection = MATCHER.match(uri) == RAW_CONTACT_ID ? withId(uri, selection) : selection;
                String[] rawArgs = MATCHER.match(uri) == RAW_CONTACT_ID ? idArgs(uri, selectionArgs) : selectionArgs;
                List<Long> rawIds = ids("raw_contacts", rawSelection, rawArgs);
                count = db.update("raw_contacts", values, rawSelection, rawArgs);
                if (values == null || !values.containsKey(RawContacts.DIRTY)) {
                    rawContactsChanged(uri, rawIds);
                }
                break;
            case DATA:
            case DATA_ID:
                String dataSelection = MATCHER.match(uri) == DATA_ID ? withId(uri, selection) : selection;
                String[] dataArgs = MATCHER.match(uri) == DATA_ID ? idArgs(uri, selectionArgs) : selectionArgs;
                String owners = "_id IN (SELECT raw_contact_id FROM view_data WHERE " + orAll(dataSelection) + ")";
                List<Long> owner = ids("raw_contacts", owners, dataArgs);
                List<Long> dataIds = ids("view_data", dataSelection, dataArgs);
                count = db.update("data", values, inIds(dataIds), args(dataIds));
                rawContactsChanged(uri, owner);
                break;
            case CONTACTS:
            case CONTACT_ID:
                String contactSelection = MATCHER.match(uri) == CONTACT_ID ? withId(uri, selection) : selection;
                List<Long> contactIds = ids("view_contacts", contactSelection,
                        MATCHER.match(uri) == CONTACT_ID ? idArgs(uri, selectionArgs) : selectionArgs);
                count = db.update("raw_contacts", values, in("contact_id", contactIds), args(contactIds));
                break;
            case GROUPS:
            case GROUP_ID:
                ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
                if (!isSyncAdapter(uri) && !v.containsKey(Groups.DIRTY)) {
                    v.put(Groups.DIRTY, 1);
                }
                count = db.update("groups", v, MATCHER.match(uri) == GROUP_ID ? withId(uri, selection) : selection,
                        MATCHER.match(uri) == GROUP_ID ? idArgs(uri, selectionArgs) : selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS, "writing contacts");
        int count;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                count = deleteRawContacts(uri, ids("raw_contacts", selection, selectionArgs));
                break;
            case RAW_CONTACT_ID:
                count = deleteRawContacts(uri, ids("raw_contacts", withId(uri, selection), idArgs(uri, selectionArgs)));
                break;
            case CONTACTS:
            case CONTACT_ID:
                String contactSelection = MATCHER.match(uri) == CONTACT_ID ? withId(uri, selection) : selection;
                List<Long> contactIds = ids("view_contacts", contactSelection,
                        MATCHER.match(uri) == CONTACT_ID ? idArgs(uri, selectionArgs) : selectionArgs);
                count = deleteRawContacts(uri, ids("raw_contacts", in("contact_id", contactIds), args(contactIds)));
                break;
            case DATA:
            case DATA_ID:
                String dataSelection = MATCHER.match(uri) == DATA_ID ? withId(uri, selection) : selection;
                String[] dataArgs = MATCHER.match(uri) == DATA_ID ? idArgs(uri, selectionArgs) : selectionArgs;
                List<Long> owner = ids("raw_contacts",
                        "_id IN (SELECT raw_contact_id FROM view_data WHERE " + orAll(dataSelection) + ")", dataArgs);
                List<Long> dataIds = ids("view_data", dataSelection, dataArgs);
                count = db.delete("data", inIds(dataIds), args(dataIds));
                rawContactsChanged(uri, owner);
                break;
            case GROUPS:
            case GROUP_ID:
                List<Long> groupIds = ids("groups", MATCHER.match(uri) == GROUP_ID ? withId(uri, selection) : selection,
                        MATCHER.match(uri) == GROUP_ID ? idArgs(uri, selectionArgs) : selectionArgs);
                db.delete("data", in("data1", groupIds) + " AND mimetype = ?",
                        args(groupIds, GroupMembership.CONTENT_ITEM_TYPE));
                if (isSyncAdapter(uri)) {
                    count = db.delete("groups", inIds(groupIds), args(groupIds));
                } else {
                    ContentValues deleted = new ContentValues();
                    deleted.put(Groups.DELETED, 1);
                    deleted.put(Groups.DIRTY, 1);
                    count = db.update("groups", deleted, inIds(groupIds), args(groupIds));
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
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
     * Raw contacts of no account, or any when a sync adapter asks, go with their data; the others
     * are marked deleted (and dirty) for their account's sync adapter.
     */
    private int deleteRawContacts(Uri uri, List<Long> rawIds) {
        if (rawIds.isEmpty()) {
            return 0;
        }
        String selection = inIds(rawIds);
        String gone = isSyncAdapter(uri) ? selection
                : "(" + selection + ") AND (account_name IS NULL OR account_type IS NULL)";
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + gone + ")",
                rawIds.toArray());
        db.delete("raw_contacts", gone, args(rawIds));
        ContentValues deleted = new ContentValues();
        deleted.put(RawContacts.DELETED, 1);
        deleted.put(RawContacts.DIRTY, 1);
        db.update("raw_contacts", deleted, selection, args(rawIds));
        return rawIds.size();
    }

    /**
     * After a change of their rows: the raw contacts' display names from their data, and, for a
     * caller that is no sync adapter, dirty and a new version.
     */
    private void rawContactsChanged(Uri uri, List<Long> rawIds) {
        List<Object> args = new ArrayList<Object>(Arrays.asList(StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));
        args.addAll(rawIds);
        db.execSQL("UPDATE raw_contacts SET display_name = COALESCE("
                + nameOf("data1")
                + ", " + nameOf("data1")
                + ", " + nameOf("data1")
                + ", " + nameOf("data1")
                + ", " + nameOf("data1")
                + ") WHERE " + inIds(rawIds), args.toArray());
        if (!isSyncAdapter(uri)) {
            db.execSQL("UPDATE raw_contacts SET dirty = 1, version = version + 1 WHERE " + inIds(rawIds),
                    rawIds.toArray());
        }
    }

    /** The first non-empty value of the column in the raw contact's rows of the mimetype bound to its ?. */
    private static String nameOf(String column) {
        return "(SELECT d." + column + " FROM data d WHERE d.raw_contact_id = raw_contacts._id AND d.mimetype = ?"
                + " AND d." + column + " <> '' ORDER BY d.is_super_primary DESC, d._id LIMIT 1)";
    }

    /** A structured name's display name from its parts, when the caller gives none. */
    private static String joinName(ContentValues v) {
        List<String> parts = new ArrayList<String>();
        for (String key : new String[]{StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
            String part = v.getAsString(key);
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" ", parts);
    }

    /** The phone rows whose number is the same as the one looked up (loosely, as phones compare). */
    private List<Long> phoneMatch(String number) {
        List<Long> dataIds = new ArrayList<Long>();
        Cursor c = db.query("view_phone_lookup", new String[]{"data_id", "number"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(1) != null && PhoneNumberUtils.compare(c.getString(1), number)) {
                    dataIds.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return dataIds;
    }

    private List<Long> ids(String table, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(table, new String[]{"_id"}, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private static String inIds(List<Long> ids) {
        return in("_id", ids);
    }

    private static String in(String column, List<Long> ids) {
        return column + " IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    /** The values for the ids' placeholders, then the other arguments. */
    private static String[] args(List<Long> ids, String... selectionArgs) {
        List<String> args = new ArrayList<String>();
        for (Long id : ids) {
            args.add(String.valueOf(id));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static String withId(Uri uri, String selection) {
        return and("_id = ?", selection);
    }

    /** The arguments of withId's selection: the URI's id, then the caller's. */
    private static String[] idArgs(Uri uri, String[] selectionArgs) {
        return args(Collections.singletonList(ContentUris.parseId(uri)), selectionArgs);
    }

    private static String and(String first, String selection) {
        return TextUtils.isEmpty(selection) ? first : first + " AND (" + selection + ")";
    }

    private static String orAll(String selection) {
        return TextUtils.isEmpty(selection) ? "1" : selection;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, !isSyncAdapter(uri));
    }
}
