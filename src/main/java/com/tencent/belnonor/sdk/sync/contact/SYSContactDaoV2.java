package com.tencent.belnonor.sdk.sync.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.qqpim.sdk.util.DaoTools;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.transfer.RecordStore;

/**
 * Default contact DAO over the system contacts provider (ContactsContract), working on SyncItems:
 * a ContactData per raw contact, keyed by the raw contact id, with vCard-like properties (segment
 * 0 the name, 1 the type labels joined by ';', 2 the value): N, FN, TEL, EMAIL, ADR, ORG, TITLE,
 * X-TC-IM, NICKNAME, NOTE, URL, BDAY, PHOTO (raw data = the picture), CATEGORIES (group names
 * joined by ','), X-FOCUS (starred), ACCOUNTNAME and ACCOUNTTYPE; the group ids are the item's
 * ids.
 * <p>
 * Device adaptations extend it and change the hooks: queryNumberCursor, getAllEntityId and
 * getAllEntityId4DelAll decide which raw contacts are counted, listed and deleted by deleteAll
 * (the first two add getExtraSelection), applyAccountValues the account of new contacts and
 * groups, loadGroups, mapGroupName and checkSystemGroup how categories meet the device's groups,
 * normalizeNumber and fixNameProperty how numbers are written and names read, and addItems how a
 * list of contacts is written.
 */
public class SYSContactDaoV2 extends SYSContactDao {

    private static final String TAG = "SYSContactDaoV2";

    /**
     * Ids per "IN (...)" query, well below SQLite's limit of bound arguments.
     */
    private static final int IDS_PER_QUERY = 200;

    /**
     * Operations per applyBatch; the contacts provider refuses much larger batches on some ROMs.
     */
    private static final int OPERATIONS_PER_BATCH = 400;

    /**
     * Account types whose raw contacts are no address-book entries of the user (an app's copies of
     * its friends, mail or weather entries, or SIM copies); they are neither counted, listed nor
     * read.
     */
    private static final String[] NON_ADDRESS_BOOK_ACCOUNT_TYPES = {"com.tencent.mm.account",
            "com.htc.showme", "com.android.email", "com.htc.sync.provider.weather", "com.android.huawei.sim",
            "com.android.huawei.secondsim", "sprd.com.android.account.sim", "sprd.com.android.account.usim"};

    private static final String[] DATA_PROJECTION = {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2,
            Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10,
            Data.DATA15};

    private static final String[] RAW_CONTACT_PROJECTION = {RawContacts._ID, RawContacts.STARRED,
            RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE};

    /**
     * The device's group store; loadGroups refreshes it, and categories are resolved through it.
     */
    protected RecordStore groupDao;

    /**
     * Set by checkSystemGroup when the group name it is given is one of the device's own system
     * groups, which are never created here. categoryToGroupId clears it before each check.
     */
    protected boolean isSystemGroup = false;

    public SYSContactDaoV2(Context context) {
        super(context);
        groupDao = SYSContactGroupDao.getInstance(context);
    }

    // ------------------------------------------------------------------------------------------
    // Hooks of the device adaptations
    // ------------------------------------------------------------------------------------------

    /**
     * Condition appended to the count and listing selections (which are wrapped in parentheses),
     * so it starts with its own " AND ": it leaves out the raw contacts of the accounts that hold
     * no address-book entries of the user.
     */
    protected String getExtraSelection() {
        StringBuilder sb = new StringBuilder(" AND (");
        sb.append(RawContacts.ACCOUNT_TYPE).append(" IS NULL OR ").append(RawContacts.ACCOUNT_TYPE)
                .append(" NOT IN (");
        for (int i = 0; i < NON_ADDRESS_BOOK_ACCOUNT_TYPES.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('\'').append(NON_ADDRESS_BOOK_ACCOUNT_TYPES[i]).append('\'');
        }
        return sb.append("))").toString();
    }

    /**
     * Cursor over the ids of the raw contacts that are counted and listed (queryNumber,
     * getAllEntityId); the caller closes it.
     */
    protected Cursor queryNumberCursor() {
        return contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                "(" + RawContacts.DELETED + " = 0)" + getExtraSelection(), null, null);
    }

    /**
     * Adds the ids of the raw contacts that are synced to idList, then refreshes the groups for
     * the reads that follow.
     */
    protected void getAllEntityId(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = queryNumberCursor();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            loadGroups();
        } catch (Throwable e) {
            Logger.e(TAG, "getAllEntityId Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the ids of the raw contacts deleteAll removes to idList: every raw contact not marked
     * deleted, without the extra selection.
     */
    protected void getAllEntityId4DelAll(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.DELETED + " = 0", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Puts the account of new raw contacts and groups into the insert: by default none, so they
     * go to the phone's own storage.
     */
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null);
    }

    /**
     * Reloads the device's groups, so group ids and names read or written next are current.
     */
    protected void loadGroups() {
        groupDao.reset();
    }

    /**
     * Device title of the group that a category name stands for; by default the name itself.
     */
    protected String mapGroupName(String groupName) {
        return groupName;
    }

    /**
     * Sets isSystemGroup when the group of this (mapped) name is one of the device's system
     * groups, which apps cannot create: a group of that title with a system id.
     */
    protected void checkSystemGroup(String groupName) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Groups.CONTENT_URI, new String[]{Groups._ID},
                    Groups.TITLE + " = ? AND " + Groups.SYSTEM_ID + " IS NOT NULL AND " + Groups.DELETED + " = 0",
                    new String[]{groupName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                isSystemGroup = true;
            }
        } catch (Throwable e) {
            Logger.e(TAG, "checkSystemGroup Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Phone number as it is written to the provider: the value of the TEL property without
     * surrounding blanks.
     */
    protected String normalizeNumber(String number) {
        return number == null ? null : number.trim();
    }

    /**
     * Fixes up an N property just read from the provider: every component loses its surrounding
     * blanks.
     */
    protected void fixNameProperty(VcardProperty vp) {
        if (vp == null) {
            return;
        }
        String[] parts = vp.getSegment(2).split(";", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(parts[i].trim());
        }
        vp.setSegment(2, sb.toString());
    }

    /**
     * How a list of contacts is written: in batches, falling back to one contact at a time when a
     * batch fails; adaptations that need it call addItemsCompat directly. entityIds receives, per
     * contact, the new raw contact id or null, and results the matching code.
     */
    protected boolean addItems(List<SyncItem> items, List<String> entityIds, int[] results) {
        int index = 0;
        while (index < items.size()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List<Integer> firstOperation = new ArrayList<Integer>();
            int end = index;
            while (end < items.size()) {
                int before = operations.size();
                SyncItem item = items.get(end);
                if (item != null) {
                    appendInsertOperations(item, operations);
                }
                if (operations.size() > OPERATIONS_PER_BATCH && end > index) {
                    // This contact goes into the next batch.
                    while (operations.size() > before) {
                        operations.remove(operations.size() - 1);
                    }
                    break;
                }
                firstOperation.add(operations.size() > before ? before : -1);
                end++;
            }
            ContentProviderResult[] applied = null;
            if (!operations.isEmpty()) {
                try {
                    applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (Throwable e) {
                    Logger.e(TAG, "addItems Throwable " + e.getMessage());
                    ErrorLogDelegate.logMessage("addItems Throwable " + e.getMessage());
                    // Contacts of earlier batches keep their ids; the rest go one at a time.
                    return addItemsCompat(items.subList(index, items.size()), entityIds, results, index);
                }
            }
            for (int i = index; i < end; i++) {
                int first = firstOperation.get(i - index);
                String newId = null;
                if (first >= 0 && applied != null && first < applied.length && applied[first].uri != null) {
                    newId = String.valueOf(ContentUris.parseId(applied[first].uri));
                }
                putResult(entityIds, results, i, newId);
            }
            index = end;
        }
        return true;
    }

    /**
     * Writes the contacts one at a time with add(SyncItem), so one bad contact does not stop the
     * others.
     */
    protected boolean addItemsCompat(List<SyncItem> items, List<String> entityIds, int[] results) {
        return addItemsCompat(items, entityIds, results, 0);
    }

    private boolean addItemsCompat(List<SyncItem> items, List<String> entityIds, int[] results, int firstIndex) {
        for (int i = 0; i < items.size(); i++) {
            SyncItem item = items.get(i);
            putResult(entityIds, results, firstIndex + i, item == null ? null : add(item));
        }
        return true;
    }

    private static void putResult(List<String> entityIds, int[] results, int index, String newId) {
        if (entityIds != null) {
            entityIds.add(newId);
        }
        if (results != null && index < results.length) {
            results[index] = DaoTools.toErrorCode(newId != null ? ENUM_IDaoReturnValue.ACTION_SUCCEED
                    : ENUM_IDaoReturnValue.ACTION_FAILED);
        }
    }

    // ------------------------------------------------------------------------------------------
    // IDao
    // ------------------------------------------------------------------------------------------

    @Override
    public String add(SyncItem item) {
        if (item == null) {
            return null;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        appendInsertOperations(item, operations);
        try {
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (applied != null && applied.length > 0 && applied[0].uri != null) {
                return String.valueOf(ContentUris.parseId(applied[0].uri));
            }
        } catch (Throwable e) {
            Logger.e(TAG, "add Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("add Throwable " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean add(List<SyncItem> items, List<String> entityIds, int[] results) {
        if (items == null) {
            return false;
        }
        return addItems(items, entityIds, results);
    }

    @Override
    public ENUM_IDaoReturnValue delete(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        }
        try {
            int count = contentResolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?",
                    new String[]{entityId.trim()});
            return count > 0 ? ENUM_IDaoReturnValue.ACTION_SUCCEED : ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        } catch (Throwable e) {
            Logger.e(TAG, "delete Throwable " + e.getMessage());
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
    }

    /**
     * Deletes the raw contacts of the ids; fails when any chunk of them cannot be deleted.
     */
    @Override
    public ENUM_IDaoReturnValue delete(String[] entityIds) {
        if (entityIds == null || entityIds.length == 0) {
            return ENUM_IDaoReturnValue.ACTION_SUCCEED;
        }
        try {
            for (int start = 0; start < entityIds.length; start += IDS_PER_QUERY) {
                String[] chunk = Arrays.copyOfRange(entityIds, start, Math.min(entityIds.length, start + IDS_PER_QUERY));
                contentResolver.delete(RawContacts.CONTENT_URI, idInSelection(RawContacts._ID, chunk.length), chunk);
            }
            return ENUM_IDaoReturnValue.ACTION_SUCCEED;
        } catch (Throwable e) {
            Logger.e(TAG, "delete Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("delete Throwable " + e.getMessage());
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
    }

    /**
     * Deletes every raw contact getAllEntityId4DelAll lists.
     */
    @Override
    public ENUM_IDaoReturnValue deleteAll() {
        ArrayList<String> ids = new ArrayList<String>();
        getAllEntityId4DelAll(ids);
        return delete(ids.toArray(new String[ids.size()]));
    }

    @Override
    public boolean isExisted(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts._ID + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{entityId.trim()}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Throwable e) {
            Logger.e(TAG, "isExisted Throwable " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * When each contact was last written (the contacts provider keeps no creation time), in ms;
     * null when the provider cannot be read.
     */
    public List<Long> getAllContactCreateTime() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP}, null, null, null);
            if (cursor == null) {
                return null;
            }
            List<Long> times = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                times.add(cursor.getLong(0));
            }
            return times;
        } catch (Throwable e) {
            Logger.e(TAG, "getAllContactCreateTime Throwable " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<?> query() {
        return queryBatch();
    }

    @Override
    public SyncItem query(String entityId) {
        return query(entityId, SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
    }

    @Override
    public SyncItem query(String entityId, SyncItem.FilterType type) {
        if (TextUtils.isEmpty(entityId)) {
            return null;
        }
        SyncItem[] items = queryBatch(new String[]{entityId}, type);
        return items != null && items.length > 0 ? items[0] : null;
    }

    /**
     * All parts of the contacts of the ids; ids without a contact give no entry.
     */
    @Override
    public SyncItem[] queryBatch(String[] entityIds) {
        return queryBatch(entityIds, SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
    }

    /**
     * @return how many raw contacts queryNumberCursor finds, 0 when they cannot be read
     */
    @Override
    public int queryNumber() {
        Cursor cursor = null;
        try {
            cursor = queryNumberCursor();
            return cursor == null ? 0 : cursor.getCount();
        } catch (Throwable e) {
            Logger.e(TAG, "queryNumber Throwable " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String queryNameById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.DISPLAY_NAME_PRIMARY},
                    RawContacts._ID + " = ?", new String[]{id.trim()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "queryNameById Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Replaces every data row of the raw contact (the item's key) with the item's properties.
     */
    @Override
    public ENUM_IDaoReturnValue update(SyncItem item) {
        if (item == null || TextUtils.isEmpty(item.getKey())) {
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
        String rawId = item.getKey().trim();
        if (!isExisted(rawId)) {
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + " = ?", new String[]{rawId}).build());
        ContactValues values = readValues(item);
        operations.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID + " = ?", new String[]{rawId})
                .withValue(RawContacts.STARRED, values.starred ? 1 : 0).build());
        appendDataOperations(values, Long.parseLong(rawId), -1, operations);
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return ENUM_IDaoReturnValue.ACTION_SUCCEED;
        } catch (Throwable e) {
            Logger.e(TAG, "update Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("update Throwable " + e.getMessage());
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
    }

    @Override
    public boolean update(List<SyncItem> items, int[] results) {
        if (items == null) {
            return false;
        }
        boolean allDone = true;
        for (int i = 0; i < items.size(); i++) {
            ENUM_IDaoReturnValue ret = update(items.get(i));
            if (ret != ENUM_IDaoReturnValue.ACTION_SUCCEED) {
                allDone = false;
            }
            if (results != null && i < results.length) {
                results[i] = DaoTools.toErrorCode(ret);
            }
        }
        return allDone;
    }

    /**
     * Contacts are not bound to a SIM, so isImsi changes nothing here.
     *
     * @param entityIds keeps only these of the listed ids, or null for all
     */
    @Override
    public List<String> getAllEntityId(List<String> entityIds, boolean isImsi) {
        ArrayList<String> ids = new ArrayList<String>();
        getAllEntityId(ids);
        if (entityIds != null) {
            ids.retainAll(new HashSet<String>(entityIds));
        }
        return ids;
    }

    /**
     * Checks that contacts can be written here: adds a contact and deletes it again.
     *
     * @return true when both worked
     */
    @Override
    public boolean addAndDel() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(applyAccountValues(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)).build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, "test").build());
        try {
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (applied == null || applied.length == 0 || applied[0].uri == null) {
                return false;
            }
            Uri uri = applied[0].uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            return contentResolver.delete(uri, null, null) > 0;
        } catch (Throwable e) {
            Logger.e(TAG, "addAndDel Throwable " + e.getMessage());
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Lookups, reads and photos
    // ------------------------------------------------------------------------------------------

    @Override
    public String queryNameByPhone(String number) {
        return lookupName(contentResolver, number);
    }

    @Override
    public SyncItem[] queryBatch(String[] ids, SyncItem.FilterType filterType) {
        List<String> idList = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        List<SyncItem> items = queryBatch(idList, filterType);
        return items.toArray(new SyncItem[items.size()]);
    }

    @Override
    public List<SyncItem> queryBatch(List<String> ids, SyncItem.FilterType filterType) {
        List<String> wanted = new ArrayList<String>();
        if (ids == null || ids.isEmpty()) {
            ArrayList<String> listed = new ArrayList<String>();
            getAllEntityId(listed);
            wanted.addAll(listed);
        } else {
            for (String id : ids) {
                if (id != null && id.trim().length() > 0) {
                    wanted.add(id.trim());
                }
            }
            loadGroups();
        }
        List<SyncItem> result = new ArrayList<SyncItem>();
        for (int start = 0; start < wanted.size(); start += IDS_PER_QUERY) {
            List<String> chunk = wanted.subList(start, Math.min(wanted.size(), start + IDS_PER_QUERY));
            result.addAll(readContacts(chunk, filterType == null ? SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS
                    : filterType));
        }
        return result;
    }

    @Override
    public List<SyncItem> queryBatch() {
        return queryBatch(new ArrayList<String>(), SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO);
    }

    @Override
    public byte[] getContactPhoto(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, new String[]{Photo.PHOTO},
                    Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[]{entityId.trim(), Photo.CONTENT_ITEM_TYPE}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    byte[] photo = cursor.getBlob(0);
                    if (photo != null) {
                        return photo;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "getContactPhoto Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean updateContactPhoto(String entityId, byte[] photo) {
        if (TextUtils.isEmpty(entityId) || photo == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                        new String[]{entityId.trim(), Photo.CONTENT_ITEM_TYPE})
                .withValue(Photo.PHOTO, photo).build());
        try {
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return applied != null && applied.length > 0 && applied[0].count != null && applied[0].count > 0;
        } catch (Throwable e) {
            Logger.e(TAG, "updateContactPhoto Throwable " + e.getMessage());
            return false;
        }
    }

    @Override
    public String addContactPhoto(String entityId, byte[] photo) {
        if (TextUtils.isEmpty(entityId) || photo == null) {
            return null;
        }
        try {
            long rawId = Long.parseLong(entityId.trim());
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photo).build());
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (applied != null && applied.length > 0 && applied[0].uri != null) {
                return String.valueOf(ContentUris.parseId(applied[0].uri));
            }
        } catch (Throwable e) {
            Logger.e(TAG, "addContactPhoto Throwable " + e.getMessage());
        }
        return null;
    }

    @Override
    public List<String> getAllEntityIdWithPhoto() {
        ArrayList<String> listed = new ArrayList<String>();
        getAllEntityId(listed);
        Set<String> withPhoto = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + " = ? AND " + Photo.PHOTO + " IS NOT NULL", new String[]{Photo.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    withPhoto.add(cursor.getString(0));
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "getAllEntityIdWithPhoto Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<String> result = new ArrayList<String>();
        for (String id : listed) {
            if (withPhoto.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // Reading: provider rows -> ContactData
    // ------------------------------------------------------------------------------------------

    /**
     * Reads the contacts of the ids (at most IDS_PER_QUERY), in the order of the ids.
     */
    private List<SyncItem> readContacts(List<String> ids, SyncItem.FilterType filter) {
        LinkedHashMap<String, ContactReader> readers = new LinkedHashMap<String, ContactReader>();
        String[] args = ids.toArray(new String[ids.size()]);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, RAW_CONTACT_PROJECTION,
                    "(" + idInSelection(RawContacts._ID, args.length) + ") AND " + RawContacts.DELETED + " = 0", args,
                    null);
            Map<String, ContactReader> found = new HashMap<String, ContactReader>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactReader reader = new ContactReader(cursor.getString(0), filter);
                    reader.starred = cursor.getInt(1) != 0;
                    reader.accountName = cursor.getString(2);
                    reader.accountType = cursor.getString(3);
                    found.put(reader.rawId, reader);
                }
            }
            for (String id : ids) {
                ContactReader reader = found.get(id);
                if (reader != null) {
                    readers.put(id, reader);
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "readContacts Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("readContacts Throwable " + e.getMessage());
            return new ArrayList<SyncItem>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (readers.isEmpty()) {
            return new ArrayList<SyncItem>();
        }

        String[] dataArgs = readers.keySet().toArray(new String[readers.size()]);
        String selection = idInSelection(Data.RAW_CONTACT_ID, dataArgs.length);
        if (!readsPhoto(filter)) {
            selection = "(" + selection + ") AND " + Data.MIMETYPE + " <> ?";
            dataArgs = Arrays.copyOf(dataArgs, dataArgs.length + 1);
            dataArgs[dataArgs.length - 1] = Photo.CONTENT_ITEM_TYPE;
        }
        cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, DATA_PROJECTION, selection, dataArgs, Data.RAW_CONTACT_ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactReader reader = readers.get(cursor.getString(0));
                    if (reader != null) {
                        reader.readRow(cursor);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "readContacts Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("readContacts Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<SyncItem> result = new ArrayList<SyncItem>(readers.size());
        for (ContactReader reader : readers.values()) {
            result.add(reader.build());
        }
        return result;
    }

    private static boolean readsPhoto(SyncItem.FilterType filter) {
        switch (filter) {
            case FILTER_ALL:
            case FILTER_CONTACT_ALL_ITEMS:
            case FILTER_CONTACT_ALL_WITH_PHOTO_MD5:
            case FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP:
            case FILTER_CONTACT_ONLY_PHOTO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Collects the rows of one raw contact and turns them into a ContactData with the parts the
     * filter selects.
     */
    private class ContactReader {
        final String rawId;
        final SyncItem.FilterType filter;
        boolean starred;
        String accountName;
        String accountType;
        final List<VcardProperty> properties = new ArrayList<VcardProperty>();
        final List<Integer> groupIds = new ArrayList<Integer>();
        final List<String> groupNames = new ArrayList<String>();
        byte[] photo;
        boolean hasPhotoRow;

        ContactReader(String rawId, SyncItem.FilterType filter) {
            this.rawId = rawId;
            this.filter = filter;
        }

        void readRow(Cursor c) {
            String mimeType = c.getString(1);
            if (mimeType == null) {
                return;
            }
            if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                hasPhotoRow = true;
                if (photo == null) {
                    photo = c.getBlob(12);
                }
                return;
            }
            if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int groupId = c.getInt(2);
                groupIds.add(groupId);
                String name = groupDao.getNameAt(groupId);
                if (!TextUtils.isEmpty(name)) {
                    groupNames.add(name);
                }
                return;
            }
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String displayName = c.getString(2);
                if (!TextUtils.isEmpty(displayName)) {
                    properties.add(property("FN", "", displayName));
                }
                // N: family;given;middle;prefix;suffix
                String n = join(';', c.getString(4), c.getString(3), c.getString(6), c.getString(5), c.getString(7));
                if (n.replace(";", "").length() > 0) {
                    VcardProperty name = property("N", "", n);
                    fixNameProperty(name);
                    properties.add(name);
                }
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("TEL", TypeLabels.phoneLabel(c.getInt(3), c.getString(4)), c.getString(2));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("EMAIL", TypeLabels.emailLabel(c.getInt(3), c.getString(4)), c.getString(2));
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // ADR: post office box;extended address;street;locality;region;postal code;country
                String street = c.getString(5);
                String structured = join(';', c.getString(6), c.getString(7), street, c.getString(8), c.getString(9),
                        c.getString(10), c.getString(11));
                if (structured.replace(";", "").length() == 0) {
                    structured = join(';', null, null, c.getString(2), null, null, null, null);
                }
                if (structured.replace(";", "").length() > 0) {
                    properties.add(property("ADR", TypeLabels.postalLabel(c.getInt(3), c.getString(4)), structured));
                }
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String company = c.getString(2);
                String department = c.getString(6);
                String org = TextUtils.isEmpty(department) ? company : join(';', company, department);
                addValue("ORG", "", org);
                addValue("TITLE", "", c.getString(5));
            } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("X-TC-IM", TypeLabels.imLabel(c.getInt(6), c.getString(7)), c.getString(2));
            } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("NICKNAME", "", c.getString(2));
            } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("NOTE", "", c.getString(2));
            } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("URL", TypeLabels.websiteLabel(c.getInt(3), c.getString(4)), c.getString(2));
            } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                if (c.getInt(3) == Event.TYPE_BIRTHDAY) {
                    addValue("BDAY", "", c.getString(2));
                }
            }
        }

        private void addValue(String name, String label, String value) {
            if (!TextUtils.isEmpty(value)) {
                properties.add(property(name, label, value));
            }
        }

        ContactData build() {
            ContactData contact = new ContactData();
            contact.setKey(rawId);
            boolean onlyPhoto = filter == SyncItem.FilterType.FILTER_CONTACT_ONLY_PHOTO;
            boolean onlyGroupId = filter == SyncItem.FilterType.FILTER_CONTACT_ONLY_GROUP_ID;
            boolean onlyName = filter == SyncItem.FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME;
            boolean namePhoneEmail = filter == SyncItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL;
            boolean withGroup = filter == SyncItem.FilterType.FILTER_ALL
                    || filter == SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS
                    || filter == SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5
                    || filter == SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO;
            boolean photoAsProperty = filter == SyncItem.FilterType.FILTER_ALL
                    || filter == SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS || onlyPhoto;
            boolean photoAsMd5 = filter == SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5
                    || filter == SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP;

            if (!onlyPhoto && !onlyGroupId) {
                for (VcardProperty p : properties) {
                    String name = p.getSegment(0);
                    if (onlyName && !"FN".equals(name)) {
                        continue;
                    }
                    if (namePhoneEmail && !"FN".equals(name) && !"N".equals(name) && !"TEL".equals(name)
                            && !"EMAIL".equals(name)) {
                        continue;
                    }
                    contact.setProperty(p);
                }
            }
            boolean fullContact = !onlyPhoto && !onlyGroupId && !onlyName && !namePhoneEmail;
            if (fullContact && starred) {
                contact.setProperty(property("X-FOCUS", "", "1"));
            }
            if (fullContact && !TextUtils.isEmpty(accountName)) {
                contact.setProperty(property("ACCOUNTNAME", "", accountName));
            }
            if (fullContact && !TextUtils.isEmpty(accountType)) {
                contact.setProperty(property("ACCOUNTTYPE", "", accountType));
            }
            if (withGroup || onlyGroupId) {
                contact.setIndexes(groupIds);
            }
            if (withGroup) {
                contact.setCategories(groupNames);
            }
            if (photo != null && photoAsProperty) {
                VcardProperty p = property("PHOTO", "", "");
                p.setRawData(photo);
                contact.setProperty(p);
            }
            if (photo != null && photoAsMd5) {
                contact.setPhotoBytes(photo);
            }
            contact.setHasPhoto(hasPhotoRow || photo != null);
            return contact;
        }
    }

    private static VcardProperty property(String name, String label, String value) {
        VcardProperty p = new VcardProperty();
        p.appendSegment(0, name);
        p.appendSegment(1, label);
        p.appendSegment(2, value);
        return p;
    }

    /**
     * Joins the parts with the separator; null parts count as empty.
     */
    private static String join(char separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    /**
     * "col IN (?,?,...)" with count placeholders.
     */
    private static String idInSelection(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    // ------------------------------------------------------------------------------------------
    // Writing: SyncItem -> provider operations
    // ------------------------------------------------------------------------------------------

    /**
     * The values of one contact, read from the item's properties.
     */
    private static class ContactValues {
        String displayName;
        String[] nameParts;
        final List<VcardProperty> phones = new ArrayList<VcardProperty>();
        final List<VcardProperty> emails = new ArrayList<VcardProperty>();
        final List<VcardProperty> addresses = new ArrayList<VcardProperty>();
        final List<VcardProperty> ims = new ArrayList<VcardProperty>();
        final List<VcardProperty> urls = new ArrayList<VcardProperty>();
        final List<String> nicknames = new ArrayList<String>();
        final List<String> notes = new ArrayList<String>();
        final List<String> birthdays = new ArrayList<String>();
        final List<String> categories = new ArrayList<String>();
        String organization;
        String title;
        byte[] photo;
        boolean starred;
    }

    private static ContactValues readValues(SyncItem item) {
        ContactValues values = new ContactValues();
        if (!item.reset()) {
            return values;
        }
        while (!item.isAtEnd()) {
            VcardProperty p = item.getProperty();
            item.moveNext();
            if (p == null) {
                continue;
            }
            String name = p.getSegment(0);
            String value = p.getSegment(2);
            if ("FN".equals(name)) {
                values.displayName = value;
            } else if ("N".equals(name)) {
                values.nameParts = value.split(";", -1);
            } else if ("TEL".equals(name)) {
                values.phones.add(p);
            } else if ("EMAIL".equals(name)) {
                values.emails.add(p);
            } else if ("ADR".equals(name)) {
                values.addresses.add(p);
            } else if ("X-TC-IM".equals(name)) {
                values.ims.add(p);
            } else if ("URL".equals(name)) {
                values.urls.add(p);
            } else if ("NICKNAME".equals(name)) {
                values.nicknames.add(value);
            } else if ("NOTE".equals(name)) {
                values.notes.add(value);
            } else if ("BDAY".equals(name)) {
                values.birthdays.add(value);
            } else if ("ORG".equals(name)) {
                values.organization = value;
            } else if ("TITLE".equals(name)) {
                values.title = value;
            } else if ("PHOTO".equals(name)) {
                values.photo = p.getRawData();
            } else if ("CATEGORIES".equals(name)) {
                for (String category : value.split(",")) {
                    if (category.trim().length() > 0) {
                        values.categories.add(category.trim());
                    }
                }
            } else if ("X-FOCUS".equals(name)) {
                values.starred = "1".equals(value.trim());
            }
        }
        return values;
    }

    /**
     * Appends the insert of a new raw contact (first) and its data rows.
     */
    private void appendInsertOperations(SyncItem item, ArrayList<ContentProviderOperation> operations) {
        ContactValues values = readValues(item);
        int rawContactIndex = operations.size();
        operations.add(applyAccountValues(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI))
                .withValue(RawContacts.STARRED, values.starred ? 1 : 0).build());
        appendDataOperations(values, -1, rawContactIndex, operations);
    }

    /**
     * Appends one insert per data row, for the raw contact rawId or, when rawId is negative, the
     * raw contact inserted by the operation at backReference.
     */
    private void appendDataOperations(ContactValues values, long rawId, int backReference,
                                      ArrayList<ContentProviderOperation> operations) {
        String[] n = values.nameParts;
        if (!TextUtils.isEmpty(values.displayName) || n != null) {
            ContentProviderOperation.Builder b = dataInsert(rawId, backReference, StructuredName.CONTENT_ITEM_TYPE);
            if (!TextUtils.isEmpty(values.displayName)) {
                b.withValue(StructuredName.DISPLAY_NAME, values.displayName);
            }
            if (n != null) {
                b.withValue(StructuredName.FAMILY_NAME, part(n, 0)).withValue(StructuredName.GIVEN_NAME, part(n, 1))
                        .withValue(StructuredName.MIDDLE_NAME, part(n, 2)).withValue(StructuredName.PREFIX, part(n, 3))
                        .withValue(StructuredName.SUFFIX, part(n, 4));
            }
            operations.add(b.build());
        }
        for (VcardProperty p : values.phones) {
            String number = normalizeNumber(p.getSegment(2));
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.phoneType(p.getSegment(1), type);
            operations.add(dataInsert(rawId, backReference, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, type[0]).withValue(Phone.LABEL, label).build());
        }
        for (VcardProperty p : values.emails) {
            if (TextUtils.isEmpty(p.getSegment(2))) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.emailType(p.getSegment(1), type);
            operations.add(dataInsert(rawId, backReference, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, p.getSegment(2)).withValue(Email.TYPE, type[0])
                    .withValue(Email.LABEL, label).build());
        }
        for (VcardProperty p : values.addresses) {
            String[] a = p.getSegment(2).split(";", -1);
            if (p.getSegment(2).replace(";", "").trim().length() == 0) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.postalType(p.getSegment(1), type);
            ContentProviderOperation.Builder b = dataInsert(rawId, backReference, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE, type[0]).withValue(StructuredPostal.LABEL, label);
            if (a.length == 1) {
                b.withValue(StructuredPostal.FORMATTED_ADDRESS, a[0]);
            } else {
                b.withValue(StructuredPostal.POBOX, part(a, 0)).withValue(StructuredPostal.NEIGHBORHOOD, part(a, 1))
                        .withValue(StructuredPostal.STREET, part(a, 2)).withValue(StructuredPostal.CITY, part(a, 3))
                        .withValue(StructuredPostal.REGION, part(a, 4)).withValue(StructuredPostal.POSTCODE, part(a, 5))
                        .withValue(StructuredPostal.COUNTRY, part(a, 6));
            }
            operations.add(b.build());
        }
        if (!TextUtils.isEmpty(values.organization) || !TextUtils.isEmpty(values.title)) {
            ContentProviderOperation.Builder b = dataInsert(rawId, backReference, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK);
            if (!TextUtils.isEmpty(values.organization)) {
                int split = values.organization.indexOf(';');
                if (split < 0) {
                    b.withValue(Organization.COMPANY, values.organization);
                } else {
                    b.withValue(Organization.COMPANY, values.organization.substring(0, split))
                            .withValue(Organization.DEPARTMENT, values.organization.substring(split + 1));
                }
            }
            if (!TextUtils.isEmpty(values.title)) {
                b.withValue(Organization.TITLE, values.title);
            }
            operations.add(b.build());
        }
        for (VcardProperty p : values.ims) {
            if (TextUtils.isEmpty(p.getSegment(2))) {
                continue;
            }
            int[] protocol = new int[1];
            String custom = TypeLabels.imProtocol(p.getSegment(1), protocol);
            operations.add(dataInsert(rawId, backReference, Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, p.getSegment(2))
                    .withValue(Im.TYPE, Im.TYPE_OTHER).withValue(Im.PROTOCOL, protocol[0])
                    .withValue(Im.CUSTOM_PROTOCOL, custom).build());
        }
        for (VcardProperty p : values.urls) {
            if (TextUtils.isEmpty(p.getSegment(2))) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.websiteType(p.getSegment(1), type);
            operations.add(dataInsert(rawId, backReference, Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, p.getSegment(2)).withValue(Website.TYPE, type[0])
                    .withValue(Website.LABEL, label).build());
        }
        for (String nickname : values.nicknames) {
            if (!TextUtils.isEmpty(nickname)) {
                operations.add(dataInsert(rawId, backReference, Nickname.CONTENT_ITEM_TYPE)
                        .withValue(Nickname.NAME, nickname).build());
            }
        }
        for (String note : values.notes) {
            if (!TextUtils.isEmpty(note)) {
                operations.add(dataInsert(rawId, backReference, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
            }
        }
        for (String birthday : values.birthdays) {
            if (!TextUtils.isEmpty(birthday)) {
                operations.add(dataInsert(rawId, backReference, Event.CONTENT_ITEM_TYPE)
                        .withValue(Event.START_DATE, birthday).withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
            }
        }
        if (values.photo != null) {
            operations.add(dataInsert(rawId, backReference, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, values.photo)
                    .build());
        }
        for (String category : values.categories) {
            long groupId = categoryToGroupId(category);
            if (groupId >= 0) {
                operations.add(dataInsert(rawId, backReference, GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
            }
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    private static ContentProviderOperation.Builder dataInsert(long rawId, int backReference, String mimeType) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        if (rawId >= 0) {
            b.withValue(Data.RAW_CONTACT_ID, rawId);
        } else {
            b.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
        }
        return b.withValue(Data.MIMETYPE, mimeType);
    }

    /**
     * Id of the device group a category stands for (through mapGroupName). A missing group is
     * created with the account of new contacts, unless checkSystemGroup finds it is a system
     * group; then, or when the group cannot be created, -1.
     */
    private long categoryToGroupId(String category) {
        String title = mapGroupName(category);
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        Object known = groupDao.getRecordMap() == null ? null : groupDao.getRecordMap().get(title);
        if (known instanceof Integer) {
            return (Integer) known;
        }
        isSystemGroup = false;
        checkSystemGroup(title);
        if (isSystemGroup) {
            return -1;
        }
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(applyAccountValues(ContentProviderOperation.newInsert(Groups.CONTENT_URI))
                    .withValue(Groups.TITLE, title).withValue(Groups.GROUP_VISIBLE, 1).build());
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            loadGroups();
            if (applied != null && applied.length > 0 && applied[0].uri != null) {
                return ContentUris.parseId(applied[0].uri);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "categoryToGroupId Throwable " + e.getMessage());
        }
        return -1;
    }

    /**
     * vCard type labels (segment 1, labels joined by ';') of the provider's data types, and back.
     * A label that is no known type is the custom label of the row. The BackupItem family's
     * com.tencent.belnonor.dao.contact.SYSContactDaoV2 uses the same mapping.
     */
    public static final class TypeLabels {

        public static String phoneLabel(int type, String label) {
            switch (type) {
                case Phone.TYPE_HOME:
                    return "HOME";
                case Phone.TYPE_MOBILE:
                    return "CELL";
                case Phone.TYPE_WORK:
                    return "WORK";
                case Phone.TYPE_FAX_WORK:
                    return "FAX;WORK";
                case Phone.TYPE_FAX_HOME:
                    return "FAX;HOME";
                case Phone.TYPE_PAGER:
                    return "PAGER";
                case Phone.TYPE_WORK_MOBILE:
                    return "CELL;WORK";
                case Phone.TYPE_WORK_PAGER:
                    return "PAGER;WORK";
                case Phone.TYPE_CAR:
                    return "CAR";
                case Phone.TYPE_ISDN:
                    return "ISDN";
                case Phone.TYPE_MAIN:
                    return "MAIN";
                case Phone.TYPE_CUSTOM:
                    return TextUtils.isEmpty(label) ? "OTHER" : label;
                default:
                    return "OTHER";
            }
        }

        /**
         * @param type receives the provider type at index 0
         * @return the custom label, or null for a known type
         */
        public static String phoneType(String label, int[] type) {
            String l = label == null ? "" : label.toUpperCase();
            if ("HOME".equals(l) || "VOICE;HOME".equals(l) || "HOME;VOICE".equals(l)) {
                type[0] = Phone.TYPE_HOME;
            } else if ("CELL".equals(l) || "CELL;VOICE".equals(l) || "VOICE;CELL".equals(l)) {
                type[0] = Phone.TYPE_MOBILE;
            } else if ("WORK".equals(l) || "VOICE;WORK".equals(l) || "WORK;VOICE".equals(l)) {
                type[0] = Phone.TYPE_WORK;
            } else if ("FAX;WORK".equals(l) || "WORK;FAX".equals(l) || "FAX".equals(l)) {
                type[0] = Phone.TYPE_FAX_WORK;
            } else if ("FAX;HOME".equals(l) || "HOME;FAX".equals(l)) {
                type[0] = Phone.TYPE_FAX_HOME;
            } else if ("PAGER".equals(l)) {
                type[0] = Phone.TYPE_PAGER;
            } else if ("CELL;WORK".equals(l) || "WORK;CELL".equals(l)) {
                type[0] = Phone.TYPE_WORK_MOBILE;
            } else if ("PAGER;WORK".equals(l) || "WORK;PAGER".equals(l)) {
                type[0] = Phone.TYPE_WORK_PAGER;
            } else if ("CAR".equals(l)) {
                type[0] = Phone.TYPE_CAR;
            } else if ("ISDN".equals(l)) {
                type[0] = Phone.TYPE_ISDN;
            } else if ("MAIN".equals(l)) {
                type[0] = Phone.TYPE_MAIN;
            } else if (l.length() == 0 || "OTHER".equals(l) || "VOICE".equals(l)) {
                type[0] = Phone.TYPE_OTHER;
            } else {
                type[0] = Phone.TYPE_CUSTOM;
                return label;
            }
            return null;
        }

        public static String emailLabel(int type, String label) {
            switch (type) {
                case Email.TYPE_HOME:
                    return "HOME";
                case Email.TYPE_WORK:
                    return "WORK";
                case Email.TYPE_MOBILE:
                    return "CELL";
                case Email.TYPE_CUSTOM:
                    return TextUtils.isEmpty(label) ? "OTHER" : label;
                default:
                    return "OTHER";
            }
        }

        public static String emailType(String label, int[] type) {
            String l = label == null ? "" : label.toUpperCase();
            if ("HOME".equals(l) || "INTERNET;HOME".equals(l) || "HOME;INTERNET".equals(l)) {
                type[0] = Email.TYPE_HOME;
            } else if ("WORK".equals(l) || "INTERNET;WORK".equals(l) || "WORK;INTERNET".equals(l)) {
                type[0] = Email.TYPE_WORK;
            } else if ("CELL".equals(l)) {
                type[0] = Email.TYPE_MOBILE;
            } else if (l.length() == 0 || "OTHER".equals(l) || "INTERNET".equals(l)) {
                type[0] = Email.TYPE_OTHER;
            } else {
                type[0] = Email.TYPE_CUSTOM;
                return label;
            }
            return null;
        }

        public static String postalLabel(int type, String label) {
            switch (type) {
                case StructuredPostal.TYPE_HOME:
                    return "HOME";
                case StructuredPostal.TYPE_WORK:
                    return "WORK";
                case StructuredPostal.TYPE_CUSTOM:
                    return TextUtils.isEmpty(label) ? "OTHER" : label;
                default:
                    return "OTHER";
            }
        }

        public static String postalType(String label, int[] type) {
            String l = label == null ? "" : label.toUpperCase();
            if ("HOME".equals(l)) {
                type[0] = StructuredPostal.TYPE_HOME;
            } else if ("WORK".equals(l)) {
                type[0] = StructuredPostal.TYPE_WORK;
            } else if (l.length() == 0 || "OTHER".equals(l)) {
                type[0] = StructuredPostal.TYPE_OTHER;
            } else {
                type[0] = StructuredPostal.TYPE_CUSTOM;
                return label;
            }
            return null;
        }

        public static String websiteLabel(int type, String label) {
            switch (type) {
                case Website.TYPE_HOME:
                    return "HOME";
                case Website.TYPE_WORK:
                    return "WORK";
                case Website.TYPE_CUSTOM:
                    return TextUtils.isEmpty(label) ? "OTHER" : label;
                default:
                    return "OTHER";
            }
        }

        public static String websiteType(String label, int[] type) {
            String l = label == null ? "" : label.toUpperCase();
            if ("HOME".equals(l)) {
                type[0] = Website.TYPE_HOME;
            } else if ("WORK".equals(l)) {
                type[0] = Website.TYPE_WORK;
            } else if (l.length() == 0 || "OTHER".equals(l)) {
                type[0] = Website.TYPE_OTHER;
            } else {
                type[0] = Website.TYPE_CUSTOM;
                return label;
            }
            return null;
        }

        private static final int[] IM_PROTOCOLS = {Im.PROTOCOL_QQ, Im.PROTOCOL_MSN, Im.PROTOCOL_AIM,
                Im.PROTOCOL_YAHOO, Im.PROTOCOL_SKYPE, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_ICQ, Im.PROTOCOL_JABBER};

        private static final String[] IM_LABELS = {"QQ", "MSN", "AIM", "YAHOO", "SKYPE", "GTALK", "ICQ", "JABBER"};

        public static String imLabel(int protocol, String customProtocol) {
            for (int i = 0; i < IM_PROTOCOLS.length; i++) {
                if (IM_PROTOCOLS[i] == protocol) {
                    return IM_LABELS[i];
                }
            }
            return TextUtils.isEmpty(customProtocol) ? "OTHER" : customProtocol;
        }

        /**
         * @param protocol receives the provider protocol at index 0
         * @return the custom protocol name, or null for a known protocol
         */
        public static String imProtocol(String label, int[] protocol) {
            String l = label == null ? "" : label.toUpperCase();
            for (int i = 0; i < IM_LABELS.length; i++) {
                if (IM_LABELS[i].equals(l)) {
                    protocol[0] = IM_PROTOCOLS[i];
                    return null;
                }
            }
            protocol[0] = Im.PROTOCOL_CUSTOM;
            return TextUtils.isEmpty(label) ? "OTHER" : label;
        }
    }
}
