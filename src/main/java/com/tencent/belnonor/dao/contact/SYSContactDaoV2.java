package com.tencent.belnonor.dao.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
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
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2.TypeLabels;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.transfer.RecordStore;
import app.util5.ContactInfo;
import app.util5.VCardContact;
import dao.DaoFactory;

/**
 * Default contact DAO over the system contacts provider (ContactsContract), working on
 * BackupItems: an app.util5.VCardContact per raw contact, keyed by the raw contact id (source
 * id), whose VCardLines hold the name in part 0, the type labels joined by ';' in part 1 and the
 * value in part 2: N, FN, TEL, EMAIL, ADR, ORG, TITLE, X-TC-IM, NICKNAME, NOTE, URL, BDAY, PHOTO
 * (data = the picture), CATEGORIES (group names joined by ','), X-FOCUS (starred), ACCOUNTNAME,
 * ACCOUNTTYPE and RINGTONE; the item list (getItems) holds the ids of the contact's groups.
 * <p>
 * Device adaptations extend it and change the hooks:
 * <ul>
 * <li>which raw contacts are counted, listed and deleted: getQueryFilterStringDefault (which
 * getFilterString appends to a selection), queryNumberDefault, getAllEntityIdDefault and
 * getAllEntityId4DelAll, with sysAdaptiveLocalContactZero and sysAdaptiveQueryNumberDefault as
 * the fallbacks when a device selection finds nothing;</li>
 * <li>the raw contact rows: addDefault, updateDefault, insertBatchIdsDefault (account of every
 * new raw contact and group), dealAccountNameType and supportsSimAccount;</li>
 * <li>the data rows: applyNumberValues, needDelNumSpace, eventToBuilder, nameDeleteSpace,
 * getRecordOfName and changeTheDataRawContactId;</li>
 * <li>groups: refreshGroupMap, getDraultGroupNames, OperationsFromCategory,
 * filterGroupNameIsNull, getDefaultGroupId, isHasDefaultGroup, hasDrfaultGroupDefault and
 * handleOperationsFromCategory;</li>
 * <li>how lists are written: AddOneByOneDefault, addOneByOne,
 * isChangeTheGetOperationFromQQ_ForHuaweiU8550 and releaseResources;</li>
 * <li>number lookups: lookNameByPhoneDefault.</li>
 * </ul>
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
     * its friends, mail or weather entries, or SIM copies); by default they are neither counted,
     * listed nor read.
     */
    private static final String[] NON_ADDRESS_BOOK_ACCOUNT_TYPES = {"com.tencent.mm.account",
            "com.htc.showme", "com.android.email", "com.htc.sync.provider.weather", "com.android.huawei.sim",
            "com.android.huawei.secondsim", "sprd.com.android.account.sim", "sprd.com.android.account.usim"};

    /**
     * The raw contacts that are synced when no device adaptation says otherwise: not deleted and
     * not of the accounts above.
     */
    private static final String DEFAULT_SELECTION = buildDefaultSelection();

    private static final String[] RAW_CONTACT_PROJECTION = {RawContacts._ID, RawContacts.STARRED,
            RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.CUSTOM_RINGTONE};

    /**
     * The device's group store; refreshGroupMap reloads it, and categories are resolved through
     * it.
     */
    protected RecordStore groupDao;

    /**
     * Set by isHasDefaultGroup while the categories of the contact being written are resolved,
     * when one of them is the device's default group; cleared before each contact.
     */
    protected boolean hasDefaultGroup = false;

    /**
     * The raw contact values (account, starred, ringtone) of the contact being written; groups
     * created for its categories get the same account.
     */
    private ContactProperty writingProperty;

    public SYSContactDaoV2(Context context) {
        super(context);
        groupDao = SYSContactGroupDao.getInstance(context);
    }

    private static String buildDefaultSelection() {
        StringBuilder sb = new StringBuilder(RawContacts.DELETED).append(" = 0 AND (")
                .append(RawContacts.ACCOUNT_TYPE).append(" IS NULL OR ").append(RawContacts.ACCOUNT_TYPE)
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
     * Every contact the device's contact DAO lists, with its names, phone numbers and e-mail
     * addresses, sorted by display name (Chinese collation, so pinyin order); null when there is no
     * contact DAO or the contacts cannot be read.
     */
    public static List queryAllContactsSortedByContactName() {
        ContactDao dao = DaoFactory.createDao(1);
        if (!(dao instanceof SYSContactDao)) {
            return null;
        }
        List contacts = ((SYSContactDao) dao).queryBatch(new ArrayList<String>(),
                BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
        if (contacts == null) {
            return null;
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        final Map<Object, String> names = new HashMap<Object, String>();
        for (Object contact : contacts) {
            names.put(contact, displayNameOf((BackupItem) contact));
        }
        Collections.sort(contacts, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return collator.compare(names.get(a), names.get(b));
            }
        });
        return contacts;
    }

    /**
     * The FN value of the contact, else its N components joined by blanks, else "".
     */
    private static String displayNameOf(BackupItem item) {
        String fn = null;
        String n = null;
        if (item != null && item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine line = item.getContact();
                item.isEmpty();
                if (line == null) {
                    continue;
                }
                if ("FN".equals(line.getPart(0)) && fn == null) {
                    fn = line.getPart(2).trim();
                } else if ("N".equals(line.getPart(0)) && n == null) {
                    n = line.getPart(2).replace(';', ' ').trim();
                }
            }
        }
        if (!TextUtils.isEmpty(fn)) {
            return fn;
        }
        return n == null ? "" : n;
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: which raw contacts are counted, listed and deleted
    // ------------------------------------------------------------------------------------------

    /**
     * Selection of the raw contacts that are counted and listed: by default the ones not deleted
     * and not of an account that holds no address-book entries of the user (SIM copies, app
     * copies).
     */
    protected String getQueryFilterStringDefault() {
        return DEFAULT_SELECTION;
    }

    /**
     * getQueryFilterStringDefault as a condition to append to a selection in parentheses: " AND
     * (...)", or "" when there is no filter.
     */
    protected String getFilterString() {
        String filter = getQueryFilterStringDefault();
        if (TextUtils.isEmpty(filter)) {
            return "";
        }
        return " AND (" + filter + ")";
    }

    /**
     * Cursor over the ids of the raw contacts that are counted and listed (queryNumber,
     * getAllEntityIdDefault); the caller closes it.
     */
    protected Cursor queryNumberDefault() {
        return contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                getQueryFilterStringDefault(), null, null);
    }

    /**
     * Adds the ids of the raw contacts that are synced (queryNumberDefault's rows) to idList, then
     * refreshes the groups for the reads that follow.
     */
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = queryNumberDefault();
            readIds(cursor, idList);
            refreshGroupMap();
        } catch (Throwable e) {
            Logger.e(TAG, "getAllEntityIdDefault Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the ids of every raw contact not marked deleted, of any account, to idList: the
     * contacts a delete-all removes.
     */
    protected void getAllEntityId4DelAll(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.DELETED + " = 0", null, null);
            readIds(cursor, idList);
        } catch (Throwable e) {
            Logger.e(TAG, "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fallback of a device selection that found no raw contact at all: adds the ids the stock
     * selection (not deleted, not of a non-address-book account) finds, so a selection that does
     * not fit the phone does not hide every contact.
     */
    protected void sysAdaptiveLocalContactZero(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    DEFAULT_SELECTION, null, null);
            readIds(cursor, idList);
        } catch (Throwable e) {
            Logger.e(TAG, "sysAdaptiveLocalContactZero Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fallback of a device count query whose cursor came back empty: one cursor over the rows of
     * the default query and those of the empty one; closing it closes both.
     */
    protected Cursor sysAdaptiveQueryNumberDefault(Cursor defaultCursor, Cursor adaptiveCursor) {
        return new MergeCursor(new Cursor[]{defaultCursor, adaptiveCursor});
    }

    private static void readIds(Cursor cursor, List<String> idList) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                idList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: raw contact rows
    // ------------------------------------------------------------------------------------------

    /**
     * Puts the fixed account of the device into the insert of a new raw contact or group. The
     * stock provider needs none, so by default the builder keeps the account dealAccountNameType
     * chose.
     */
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder;
    }

    /**
     * Puts the account the contact is written to into the insert: the contact's own account
     * (property value = name, type = type) when it still exists on the phone, else the phone's
     * default contacts account (ContactAccountResolver); no account when the phone has none. With
     * supportsSimAccount, a contact keeps its own account as it is.
     */
    protected void dealAccountNameType(ContentProviderOperation.Builder builder, ContactProperty laProperty) {
        String name = laProperty == null || TextUtils.isEmpty(laProperty.value) ? null : laProperty.value;
        String type = laProperty == null || TextUtils.isEmpty(laProperty.type) ? null : laProperty.type;
        if (supportsSimAccount() && name != null && type != null) {
            builder.withValue(RawContacts.ACCOUNT_NAME, name).withValue(RawContacts.ACCOUNT_TYPE, type);
            return;
        }
        RecordStore.KeyValue account = null;
        try {
            account = ContactGroupDaoFactory.getInstance().findOrCreate(name, type);
        } catch (Throwable e) {
            Logger.e(TAG, "dealAccountNameType Throwable " + e.getMessage());
        }
        if (account != null && !TextUtils.isEmpty(account.key) && !TextUtils.isEmpty(account.value)) {
            builder.withValue(RawContacts.ACCOUNT_NAME, account.key).withValue(RawContacts.ACCOUNT_TYPE, account.value);
        }
    }

    /**
     * Whether contacts are written into their own account as it is, SIM accounts included. The
     * stock provider keeps SIM contacts apart, so by default a contact goes to an account the
     * resolver accepts.
     */
    protected boolean supportsSimAccount() {
        return false;
    }

    /**
     * The insert of a new raw contact: its account (dealAccountNameType, then the device's
     * insertBatchIdsDefault), its custom ringtone (property label) and starred (property position
     * 1).
     */
    protected ContentProviderOperation addDefault(BackupItem backupItem, ContactProperty laProperty) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        dealAccountNameType(builder, laProperty);
        builder = insertBatchIdsDefault(builder);
        if (laProperty.label != null) {
            builder.withValue(RawContacts.CUSTOM_RINGTONE, laProperty.label);
        }
        return builder.withValue(RawContacts.STARRED, laProperty.position == 1 ? 1 : 0).build();
    }

    /**
     * The update of the raw contact (the item's source id) that update writes before its data
     * rows: starred (property position 1) and custom ringtone (property label). groupNames are the
     * contact's categories.
     */
    protected ContentProviderOperation updateDefault(BackupItem backupItem, ArrayList<String> groupNames,
                                                     ContactProperty laProperty) {
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID + " = ?", new String[]{backupItem.getSourceId().trim()})
                .withValue(RawContacts.STARRED, laProperty.position == 1 ? 1 : 0)
                .withValue(RawContacts.CUSTOM_RINGTONE, laProperty.label).build();
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: data rows
    // ------------------------------------------------------------------------------------------

    /**
     * Name of the column by which data rows belong to a raw contact (index 0); devices whose data
     * rows use another column return it.
     */
    public String[] changeTheDataRawContactId() {
        return new String[]{Data.RAW_CONTACT_ID};
    }

    private String dataContactColumn() {
        String[] columns = changeTheDataRawContactId();
        if (columns == null || columns.length == 0 || TextUtils.isEmpty(columns[0])) {
            return Data.RAW_CONTACT_ID;
        }
        return columns[0];
    }

    /**
     * Fills the data row of a TEL line: the number as needDelNumSpace gives it and the type of
     * the line's labels.
     */
    protected ContentProviderOperation.Builder applyNumberValues(VCardLine record, ContentProviderOperation.Builder builder) {
        String number = needDelNumSpace(record == null ? null : record.getPart(2));
        int[] type = new int[1];
        String label = TypeLabels.phoneType(record == null ? null : record.getPart(1), type);
        return builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, type[0]).withValue(Phone.LABEL, label);
    }

    /**
     * Phone number as it is written to the provider: without surrounding blanks.
     */
    protected String needDelNumSpace(String number) {
        return number == null ? null : number.trim();
    }

    /**
     * Fills the data row of a BDAY line: a birthday event with the date as the line holds it.
     */
    protected ContentProviderOperation.Builder eventToBuilder(VCardLine event, ContentProviderOperation.Builder builder) {
        String date = event == null ? null : event.getPart(2).trim();
        return builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                .withValue(Event.START_DATE, date);
    }

    /**
     * The name value (part 2) of an N or FN line as it is written: without surrounding blanks; ""
     * for no line.
     */
    protected String nameDeleteSpace(VCardLine lineName) {
        return lineName == null ? "" : lineName.getPart(2).trim();
    }

    /**
     * An N line to write in place of the contact's own (nLine, null when it has none): when the
     * contact has only an FN, one with the FN as given name, so the provider gets a structured
     * name; null when the contact's own names are written as they are.
     */
    protected VCardLine getRecordOfName(BackupItem backupItem, VCardLine nLine, VCardLine fnLine) {
        if (nLine != null || fnLine == null) {
            return null;
        }
        String fn = fnLine.getPart(2).trim();
        if (fn.length() == 0) {
            return null;
        }
        VCardLine name = new VCardLine();
        name.appendPart(0, "N");
        name.appendPart(2, ";" + fn + ";;;");
        return name;
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: groups
    // ------------------------------------------------------------------------------------------

    /**
     * Reloads the device's groups, so group ids and names read or written next are current.
     */
    protected void refreshGroupMap() {
        groupDao.reset();
    }

    /**
     * Id of the device group of this title, -1 when there is none (as of the last
     * refreshGroupMap).
     */
    protected int getGroupId(String groupName) {
        if (TextUtils.isEmpty(groupName) || groupDao == null) {
            return -1;
        }
        if (groupDao instanceof SYSContactGroupDaoV2) {
            return ((SYSContactGroupDaoV2) groupDao).getIdByName(groupName);
        }
        Map map = groupDao.getRecordMap();
        Object id = map == null ? null : map.get(groupName);
        return id instanceof Integer ? ((Integer) id).intValue() : -1;
    }

    /**
     * Device title of the group a category name stands for; by default the name itself.
     */
    protected String getDraultGroupNames(String groupName) {
        return groupName;
    }

    /**
     * Appends the group memberships of a CATEGORIES line (group names joined by ','): each name
     * goes through isHasDefaultGroup and getDraultGroupNames, missing groups are created with the
     * contact's account, and filterGroupNameIsNull picks the ids that get a membership. The rows
     * belong to the raw contact rawContactId or, when it is negative, to the one inserted by the
     * operation at rawContactIndex.
     */
    protected void OperationsFromCategory(ArrayList<ContentProviderOperation> operations, VCardLine categories,
                                          int rawContactIndex, int rawContactId) {
        if (categories == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        interpretGroupNames(categories.getPart(2), names);
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        for (String name : names) {
            String groupName = name.trim();
            if (groupName.length() == 0) {
                continue;
            }
            isHasDefaultGroup(groupName);
            filterGroupNameIsNull(groupIds, categoryToGroupId(getDraultGroupNames(groupName)));
        }
        for (Integer groupId : groupIds) {
            operations.add(dataRow(rawContactId, rawContactIndex).withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
        }
    }

    /**
     * Adds the id of a category's group to the contact's group ids: a group that exists, once.
     */
    protected void filterGroupNameIsNull(ArrayList<Integer> groupIds, int groupId) {
        if (groupId >= 0 && !groupIds.contains(groupId)) {
            groupIds.add(groupId);
        }
    }

    /**
     * Id of the group every contact of the device belongs to, -1 when the device has none (the
     * stock provider has none).
     */
    protected int getDefaultGroupId() {
        return -1;
    }

    /**
     * Sets hasDefaultGroup when a category of the contact being written is the device's default
     * group.
     */
    protected void isHasDefaultGroup(String groupName) {
        int groupId = getDefaultGroupId();
        if (groupId >= 0 && groupName != null && groupName.equals(groupDao.getNameAt(groupId))) {
            hasDefaultGroup = true;
        }
    }

    /**
     * Called after the rows of a new contact are appended, with hasDefaultGroup as 1 or 0 and the
     * index of its raw contact insert: puts the contact into the device's default group through
     * handleOperationsFromCategory.
     */
    protected void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> operations, int hasDefaultGroup,
                                          int rawContactIndex) {
        handleOperationsFromCategory(operations, hasDefaultGroup, rawContactIndex);
    }

    /**
     * Appends the membership in getDefaultGroupId's group for the raw contact inserted at
     * rawContactIndex, unless its categories already hold it (hasDefaultGroup 1) or the device
     * has no default group.
     */
    protected void handleOperationsFromCategory(ArrayList<ContentProviderOperation> operations, int hasDefaultGroup,
                                                int rawContactIndex) {
        if (hasDefaultGroup != 0) {
            return;
        }
        int groupId = getDefaultGroupId();
        if (groupId < 0) {
            return;
        }
        operations.add(dataRow(-1, rawContactIndex).withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
    }

    /**
     * The default group membership for a raw contact written by id (updates, and adds without
     * back references), on the same terms as handleOperationsFromCategory.
     */
    private void appendDefaultGroup(ArrayList<ContentProviderOperation> operations, long rawId) {
        if (hasDefaultGroup) {
            return;
        }
        int groupId = getDefaultGroupId();
        if (groupId >= 0) {
            operations.add(dataRow(rawId, -1).withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
        }
    }

    /**
     * Id of the device group a category stands for. A missing group is created with the account of
     * the contact being written; -1 when it cannot be.
     */
    private int categoryToGroupId(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        int groupId = getGroupId(title);
        if (groupId >= 0) {
            return groupId;
        }
        try {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Groups.CONTENT_URI);
            dealAccountNameType(builder, writingProperty);
            builder = insertBatchIdsDefault(builder);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(builder.withValue(Groups.TITLE, title).withValue(Groups.GROUP_VISIBLE, 1).build());
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            refreshGroupMap();
            if (applied != null && applied.length > 0 && applied[0].uri != null) {
                return (int) ContentUris.parseId(applied[0].uri);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "categoryToGroupId Throwable " + e.getMessage());
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: how lists are written
    // ------------------------------------------------------------------------------------------

    /**
     * Whether new contacts are written without back references: the raw contact alone first, then
     * its data rows under the new id (so every contact is written one by one). Providers that
     * mishandle back references in a batch need it.
     */
    protected boolean isChangeTheGetOperationFromQQ_ForHuaweiU8550() {
        return false;
    }

    /**
     * How a list of contacts is written by add: in batches, falling back to one contact at a time
     * (addOneByOne) for the rest when a batch fails. ids receives, per contact, the new raw contact
     * id or null, and results the matching TCC code.
     */
    protected boolean AddOneByOneDefault(List<BackupItem> items, List<String> ids, int[] results) {
        if (isChangeTheGetOperationFromQQ_ForHuaweiU8550()) {
            return addOneByOne(items, ids, results);
        }
        int index = 0;
        while (index < items.size()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List<Integer> firstOperation = new ArrayList<Integer>();
            int end = index;
            while (end < items.size()) {
                int before = operations.size();
                BackupItem item = items.get(end);
                if (item != null && item.isChanged()) {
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
                    Logger.e(TAG, "AddOneByOneDefault Throwable " + e.getMessage());
                    // Contacts of earlier batches keep their ids; the rest go one at a time.
                    return addOneByOne(items, ids, results, index);
                }
            }
            for (int i = index; i < end; i++) {
                int first = firstOperation.get(i - index);
                String newId = null;
                if (first >= 0 && applied != null && first < applied.length && applied[first].uri != null) {
                    newId = String.valueOf(ContentUris.parseId(applied[first].uri));
                }
                putResult(ids, results, i, first >= 0, newId);
            }
            index = end;
        }
        return true;
    }

    /**
     * Writes the contacts one at a time, so one bad contact does not stop the others.
     */
    protected boolean addOneByOne(List<BackupItem> items, List<String> ids, int[] results) {
        return addOneByOne(items, ids, results, 0);
    }

    private boolean addOneByOne(List<BackupItem> items, List<String> ids, int[] results, int firstIndex) {
        for (int i = firstIndex; i < items.size(); i++) {
            BackupItem item = items.get(i);
            boolean valid = item != null && item.isChanged();
            putResult(ids, results, i, valid, valid ? insertContact(item) : null);
        }
        return true;
    }

    private static void putResult(List<String> ids, int[] results, int index, boolean valid, String newId) {
        if (ids != null) {
            ids.add(newId);
        }
        if (results != null && index < results.length) {
            if (!valid) {
                results[index] = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            } else {
                results[index] = newId != null ? TccErrorCode.TCC_ERR_NONE.toInt()
                        : TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
            }
        }
    }

    /**
     * Called when a write (add, add of a list, update) is done: drops what the write kept about
     * the contact being written.
     */
    protected void releaseResources() {
        writingProperty = null;
        hasDefaultGroup = false;
    }

    // ------------------------------------------------------------------------------------------
    // Hooks: lookups
    // ------------------------------------------------------------------------------------------

    /**
     * Whether a number lookup goes on past a contact of this name: by default past contacts
     * without a name, so the first named contact with the number is found.
     */
    protected boolean lookNameByPhoneDefault(String name) {
        return TextUtils.isEmpty(name);
    }

    // ------------------------------------------------------------------------------------------
    // ContactDao
    // ------------------------------------------------------------------------------------------

    /**
     * @return how many raw contacts queryNumberDefault finds, 0 when they cannot be read
     */
    @Override
    public int queryNumber() {
        Cursor cursor = null;
        try {
            cursor = queryNumberDefault();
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

    /**
     * Writes the contacts through AddOneByOneDefault.
     *
     * @param ids     receives, per contact, the new raw contact id or null
     * @param results receives, per contact, the TCC code of its write
     */
    @Override
    public boolean add(List items, List ids, int[] results) {
        if (items == null) {
            return false;
        }
        refreshGroupMap();
        try {
            return AddOneByOneDefault(items, ids, results);
        } finally {
            releaseResources();
        }
    }

    /**
     * @return the id of the new raw contact, or null when it could not be written
     */
    @Override
    public String add(BackupItem item) {
        if (item == null || !item.isChanged()) {
            return null;
        }
        refreshGroupMap();
        try {
            return insertContact(item);
        } finally {
            releaseResources();
        }
    }

    /**
     * Replaces the rows of each contact's raw contact (its source id) with the contact's lines.
     *
     * @param results receives, per contact, the TCC code of its update
     * @return false when any contact could not be updated
     */
    @Override
    public boolean update(List items, int[] results) {
        if (items == null) {
            return false;
        }
        refreshGroupMap();
        boolean allDone = true;
        try {
            for (int i = 0; i < items.size(); i++) {
                int code = updateContact((BackupItem) items.get(i));
                if (code != TccErrorCode.TCC_ERR_NONE.toInt()) {
                    allDone = false;
                }
                if (results != null && i < results.length) {
                    results[i] = code;
                }
            }
        } finally {
            releaseResources();
        }
        return allDone;
    }

    /**
     * Deletes the raw contacts of the ids.
     *
     * @return how many were deleted
     */
    @Override
    public int delete(String[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        List<String> wanted = new ArrayList<String>();
        for (String id : ids) {
            if (id != null && id.trim().length() > 0) {
                wanted.add(id.trim());
            }
        }
        int deleted = 0;
        try {
            for (int start = 0; start < wanted.size(); start += IDS_PER_QUERY) {
                List<String> chunk = wanted.subList(start, Math.min(wanted.size(), start + IDS_PER_QUERY));
                deleted += contentResolver.delete(RawContacts.CONTENT_URI, idInSelection(RawContacts._ID, chunk.size()),
                        chunk.toArray(new String[chunk.size()]));
            }
        } catch (Throwable e) {
            Logger.e(TAG, "delete Throwable " + e.getMessage());
        }
        return deleted;
    }

    /**
     * Deletes the raw contact of the id.
     *
     * @return how many raw contacts were deleted (0 or 1)
     */
    public int delete(String id) {
        return delete(new String[]{id});
    }

    /**
     * All parts of the contacts of the ids; null or no ids read every listed contact, and ids
     * without a contact give no entry.
     */
    @Override
    public BackupItem[] queryBatch(String[] ids) {
        return queryBatch(ids, BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
    }

    /**
     * Checks that contacts can be written here: adds a contact and deletes it again.
     *
     * @return true when both worked
     */
    @Override
    public boolean addAndDel() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(insertBatchIdsDefault(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)).build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(dataContactColumn(), 0)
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

    /**
     * Ids of the listed raw contacts (getAllEntityIdDefault) or, with includeAll, of every raw
     * contact not deleted (getAllEntityId4DelAll).
     *
     * @param keep when not null, only these of the ids are returned
     */
    @Override
    public List getAllEntityId(List keep, boolean includeAll) {
        ArrayList<String> ids = new ArrayList<String>();
        if (includeAll) {
            getAllEntityId4DelAll(ids);
        } else {
            getAllEntityIdDefault(ids);
        }
        if (keep != null) {
            Set<String> wanted = new HashSet<String>();
            for (Object id : keep) {
                if (id != null) {
                    wanted.add(String.valueOf(id).trim());
                }
            }
            ids.retainAll(wanted);
        }
        return ids;
    }

    @Override
    public String queryNameById(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.DISPLAY_NAME_PRIMARY},
                    RawContacts._ID + " = ?", new String[]{entityId.trim()}, null);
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
     * Ids of the raw contacts (not deleted) whose display name is this name; empty when there is
     * none or they cannot be read.
     */
    public List<String> queryContactByName(String name) {
        List<String> ids = new ArrayList<String>();
        if (name == null) {
            return ids;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.DISPLAY_NAME_PRIMARY + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{name},
                    null);
            readIds(cursor, ids);
        } catch (Throwable e) {
            Logger.e(TAG, "queryContactByName Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------------------------------
    // PhoneContactLookup
    // ------------------------------------------------------------------------------------------

    /**
     * Name of the first contact with this phone number that lookNameByPhoneDefault accepts, or null
     * when there is none.
     */
    @Override
    public String lookupFirstContactNameByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            cursor = contentResolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!lookNameByPhoneDefault(name)) {
                        return name;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "lookupFirstContactNameByPhone Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Raw contact id of the first contact with this phone number, or null when there is none.
     */
    @Override
    public String lookupFirstContactIDByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        String contactId = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            cursor = contentResolver.query(uri, new String[]{PhoneLookup._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "lookupFirstContactIDByPhone Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (contactId == null) {
            return null;
        }
        cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.CONTACT_ID + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{contactId},
                    RawContacts._ID);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "lookupFirstContactIDByPhone Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Contact name per phone number of the list (as given), for the numbers that have one.
     */
    @Override
    public Map lookupFirstContactNameByPhone(List list) {
        Map<String, String> names = new HashMap<String, String>();
        if (list == null) {
            return names;
        }
        for (Object number : list) {
            if (number == null || names.containsKey(number.toString())) {
                continue;
            }
            String name = lookupFirstContactNameByPhone(number.toString());
            if (name != null) {
                names.put(number.toString(), name);
            }
        }
        return names;
    }

    // ------------------------------------------------------------------------------------------
    // SYSContactDao
    // ------------------------------------------------------------------------------------------

    /**
     * Puts the contact name of each phone number into peopleNames, keyed by the number as given;
     * numbers without a contact get no entry.
     */
    @Override
    public void getPeopleNames(String[] allIds, HashMap peopleNames) {
        if (allIds == null || peopleNames == null) {
            return;
        }
        for (String number : allIds) {
            if (TextUtils.isEmpty(number) || peopleNames.containsKey(number)) {
                continue;
            }
            String name = lookupFirstContactNameByPhone(number);
            if (name != null) {
                peopleNames.put(number, name);
            }
        }
    }

    /**
     * Deletes every raw contact, of every account.
     *
     * @return 0 when there was none, 1 when they were deleted, 2 when the delete failed
     */
    @Override
    public int delAllContactNotFilterAccountAndName() {
        try {
            int deleted = contentResolver.delete(RawContacts.CONTENT_URI, RawContacts.DELETED + " = 0", null);
            return deleted > 0 ? 1 : 0;
        } catch (Throwable e) {
            Logger.e(TAG, "delAllContactNotFilterAccountAndName Throwable " + e.getMessage());
            return 2;
        }
    }

    /**
     * Adds photos to raw contacts: per ContactInfo, its photo to the raw contact named by its name.
     *
     * @return false when any of them could not be written
     */
    @Override
    public boolean addContactPhotoBatch(List photos) {
        if (photos == null || photos.isEmpty()) {
            return true;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        boolean allDone = true;
        for (Object photo : photos) {
            if (!(photo instanceof ContactInfo)) {
                continue;
            }
            ContactInfo info = (ContactInfo) photo;
            if (TextUtils.isEmpty(info.getName()) || info.getPhoto() == null) {
                allDone = false;
                continue;
            }
            long rawId;
            try {
                rawId = Long.parseLong(info.getName().trim());
            } catch (NumberFormatException e) {
                allDone = false;
                continue;
            }
            operations.add(dataRow(rawId, -1).withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, info.getPhoto()).build());
            if (operations.size() >= OPERATIONS_PER_BATCH) {
                allDone &= applyOperations(operations);
                operations.clear();
            }
        }
        if (!operations.isEmpty()) {
            allDone &= applyOperations(operations);
        }
        return allDone;
    }

    /**
     * Deletes the photos of the raw contacts of the ids.
     *
     * @return false when the delete failed
     */
    @Override
    public boolean delContactPhotoBatch(List contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return true;
        }
        List<String> ids = new ArrayList<String>();
        for (Object id : contactIds) {
            if (id != null && String.valueOf(id).trim().length() > 0) {
                ids.add(String.valueOf(id).trim());
            }
        }
        try {
            for (int start = 0; start < ids.size(); start += IDS_PER_QUERY) {
                List<String> chunk = ids.subList(start, Math.min(ids.size(), start + IDS_PER_QUERY));
                String[] args = chunk.toArray(new String[chunk.size() + 1]);
                args[chunk.size()] = Photo.CONTENT_ITEM_TYPE;
                contentResolver.delete(Data.CONTENT_URI, "(" + idInSelection(dataContactColumn(), chunk.size()) + ") AND "
                        + Data.MIMETYPE + " = ?", args);
            }
            return true;
        } catch (Throwable e) {
            Logger.e(TAG, "delContactPhotoBatch Throwable " + e.getMessage());
            return false;
        }
    }

    /**
     * The photos of the raw contacts of the ids, in the order of the ids; a contact that cannot be
     * read is null at its place.
     */
    @Override
    public BackupItem[] queryContactsOnlyPhoto(List contactList) {
        if (contactList == null) {
            return null;
        }
        List<String> ids = toIdList(contactList);
        Map<String, BackupItem> byId = new HashMap<String, BackupItem>();
        for (BackupItem item : readAll(ids, BackupItem.FilterType.FILTER_CONTACT_ONLY_PHOTO)) {
            byId.put(item.getSourceId(), item);
        }
        BackupItem[] result = new BackupItem[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = byId.get(ids.get(i));
        }
        return result;
    }

    @Override
    public List getAllEntityIdWithPhoto() {
        ArrayList<String> listed = new ArrayList<String>();
        getAllEntityIdDefault(listed);
        Set<String> withPhoto = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, new String[]{dataContactColumn()},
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

    /**
     * Replaces the photo of the raw contact.
     *
     * @return false when it has no photo to replace or the write failed
     */
    @Override
    public boolean updateContactPhoto(String entityId, byte[] photo) {
        if (TextUtils.isEmpty(entityId) || photo == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(dataContactColumn() + " = ? AND " + Data.MIMETYPE + " = ?",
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

    /**
     * Adds a photo to the raw contact.
     *
     * @return the id of the new photo row, or null on failure
     */
    @Override
    public String addContactPhoto(String contactId, byte[] photo) {
        if (TextUtils.isEmpty(contactId) || photo == null) {
            return null;
        }
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(dataRow(Long.parseLong(contactId.trim()), -1).withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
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
    public byte[] getContactPhoto(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, new String[]{Photo.PHOTO},
                    dataContactColumn() + " = ? AND " + Data.MIMETYPE + " = ?",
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

    /**
     * @return every listed contact with all its parts except the photo
     */
    @Override
    public List queryBatch() {
        return queryBatch(new ArrayList<String>(), BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO);
    }

    /**
     * Reads the contacts of the ids with the parts the filter selects, as long as the reads work;
     * an empty list reads every listed contact.
     *
     * @param phoneContactCount set to how many of the ids were handled, so a caller can go on with
     *                          the rest after a failed read
     */
    @Override
    public LinkedList queryBatch(List ids, BackupItem.FilterType filterType, AtomicInteger phoneContactCount) {
        List<String> wanted = wantedIds(ids);
        LinkedList<BackupItem> result = new LinkedList<BackupItem>();
        int handled = 0;
        for (int start = 0; start < wanted.size(); start += IDS_PER_QUERY) {
            List<String> chunk = wanted.subList(start, Math.min(wanted.size(), start + IDS_PER_QUERY));
            List<BackupItem> read = readContacts(chunk, filterOf(filterType));
            if (read == null) {
                break;
            }
            result.addAll(read);
            handled += chunk.size();
        }
        if (phoneContactCount != null) {
            phoneContactCount.set(handled);
        }
        return result;
    }

    /**
     * The contacts of the ids with the parts the filter selects; null or no ids read every listed
     * contact, and ids without a contact give no entry.
     */
    @Override
    public BackupItem[] queryBatch(String[] ids, BackupItem.FilterType filterType) {
        List<String> idList = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        List<BackupItem> items = readAll(wantedIds(idList), filterOf(filterType));
        return items.toArray(new BackupItem[items.size()]);
    }

    /**
     * Same as queryBatch(String[], FilterType), as a list; the ids may be Strings or numbers.
     */
    @Override
    public List queryBatch(List ids, BackupItem.FilterType filterType) {
        return readAll(wantedIds(ids), filterOf(filterType));
    }

    /**
     * Every listed contact except those of the ids in exclusionRawContactId.
     */
    @Override
    protected List query(List exclusionRawContactId, BackupItem.FilterType filterType) {
        ArrayList<String> listed = new ArrayList<String>();
        getAllEntityIdDefault(listed);
        if (exclusionRawContactId != null) {
            listed.removeAll(toIdList(exclusionRawContactId));
        }
        return readAll(listed, filterOf(filterType));
    }

    // ------------------------------------------------------------------------------------------
    // Reading: provider rows -> VCardContact
    // ------------------------------------------------------------------------------------------

    private static BackupItem.FilterType filterOf(BackupItem.FilterType filterType) {
        return filterType == null ? BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS : filterType;
    }

    private static List<String> toIdList(List ids) {
        List<String> result = new ArrayList<String>();
        for (Object id : ids) {
            if (id != null && String.valueOf(id).trim().length() > 0) {
                result.add(String.valueOf(id).trim());
            }
        }
        return result;
    }

    /**
     * The ids to read: those given, or every listed one when none are given.
     */
    private List<String> wantedIds(List ids) {
        if (ids == null || ids.isEmpty()) {
            ArrayList<String> listed = new ArrayList<String>();
            getAllEntityIdDefault(listed);
            return listed;
        }
        refreshGroupMap();
        return toIdList(ids);
    }

    private List<BackupItem> readAll(List<String> ids, BackupItem.FilterType filter) {
        List<BackupItem> result = new ArrayList<BackupItem>();
        for (int start = 0; start < ids.size(); start += IDS_PER_QUERY) {
            List<BackupItem> read = readContacts(ids.subList(start, Math.min(ids.size(), start + IDS_PER_QUERY)), filter);
            if (read != null) {
                result.addAll(read);
            }
        }
        return result;
    }

    /**
     * Reads the contacts of the ids (at most IDS_PER_QUERY), in the order of the ids; null when
     * the raw contacts cannot be read.
     */
    private List<BackupItem> readContacts(List<String> ids, BackupItem.FilterType filter) {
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
                    reader.ringtone = cursor.getString(4);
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
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (readers.isEmpty()) {
            return new ArrayList<BackupItem>();
        }

        String column = dataContactColumn();
        String[] dataArgs = readers.keySet().toArray(new String[readers.size()]);
        String selection = idInSelection(column, dataArgs.length);
        if (!readsPhoto(filter)) {
            selection = "(" + selection + ") AND " + Data.MIMETYPE + " <> ?";
            dataArgs = Arrays.copyOf(dataArgs, dataArgs.length + 1);
            dataArgs[dataArgs.length - 1] = Photo.CONTENT_ITEM_TYPE;
        }
        String[] projection = {column, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
                Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA15};
        cursor = null;
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, projection, selection, dataArgs, column);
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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<BackupItem> result = new ArrayList<BackupItem>(readers.size());
        for (ContactReader reader : readers.values()) {
            result.add(reader.build());
        }
        return result;
    }

    private static boolean readsPhoto(BackupItem.FilterType filter) {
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
     * Collects the rows of one raw contact and turns them into a VCardContact with the parts the
     * filter selects.
     */
    private class ContactReader {
        final String rawId;
        final BackupItem.FilterType filter;
        boolean starred;
        String accountName;
        String accountType;
        String ringtone;
        final List<VCardLine> lines = new ArrayList<VCardLine>();
        final List<Integer> groupIds = new ArrayList<Integer>();
        final List<String> groupNames = new ArrayList<String>();
        byte[] photo;

        ContactReader(String rawId, BackupItem.FilterType filter) {
            this.rawId = rawId;
            this.filter = filter;
        }

        void readRow(Cursor c) {
            String mimeType = c.getString(1);
            if (mimeType == null) {
                return;
            }
            if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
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
                addValue("FN", "", c.getString(2));
                // N: family;given;middle;prefix;suffix
                String n = join(';', c.getString(4), c.getString(3), c.getString(6), c.getString(5), c.getString(7));
                if (n.replace(";", "").length() > 0) {
                    lines.add(line("N", "", n));
                }
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("TEL", TypeLabels.phoneLabel(c.getInt(3), c.getString(4)), c.getString(2));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                addValue("EMAIL", TypeLabels.emailLabel(c.getInt(3), c.getString(4)), c.getString(2));
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // ADR: post office box;extended address;street;locality;region;postal code;country
                String structured = join(';', c.getString(6), c.getString(7), c.getString(5), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11));
                if (structured.replace(";", "").length() == 0) {
                    structured = join(';', null, null, c.getString(2), null, null, null, null);
                }
                if (structured.replace(";", "").length() > 0) {
                    lines.add(line("ADR", TypeLabels.postalLabel(c.getInt(3), c.getString(4)), structured));
                }
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String company = c.getString(2);
                String department = c.getString(6);
                addValue("ORG", "", TextUtils.isEmpty(department) ? company : join(';', company, department));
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
                lines.add(line(name, label, value));
            }
        }

        BackupItem build() {
            VCardContact contact = new VCardContact();
            contact.setSourceId(rawId);
            try {
                contact.setRowId(Long.parseLong(rawId));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "raw contact id is no number: " + rawId);
            }
            BackupItem.FilterType all = BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS;
            boolean onlyPhoto = filter == BackupItem.FilterType.FILTER_CONTACT_ONLY_PHOTO;
            boolean onlyGroupId = filter == BackupItem.FilterType.FILTER_CONTACT_ONLY_GROUP_ID;
            boolean onlyName = filter == BackupItem.FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME;
            boolean namePhoneEmail = filter == BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL;
            boolean withGroup = filter == BackupItem.FilterType.FILTER_ALL || filter == all
                    || filter == BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5
                    || filter == BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO;
            boolean withPhoto = readsPhoto(filter);

            if (!onlyPhoto && !onlyGroupId) {
                for (VCardLine l : lines) {
                    String name = l.getPart(0);
                    if (onlyName && !"FN".equals(name)) {
                        continue;
                    }
                    if (namePhoneEmail && !"FN".equals(name) && !"N".equals(name) && !"TEL".equals(name)
                            && !"EMAIL".equals(name)) {
                        continue;
                    }
                    contact.setContact(l);
                }
            }
            boolean fullContact = !onlyPhoto && !onlyGroupId && !onlyName && !namePhoneEmail;
            if (fullContact && starred) {
                contact.setContact(line("X-FOCUS", "", "1"));
            }
            if (fullContact && !TextUtils.isEmpty(accountName)) {
                contact.setContact(line("ACCOUNTNAME", "", accountName));
            }
            if (fullContact && !TextUtils.isEmpty(accountType)) {
                contact.setContact(line("ACCOUNTTYPE", "", accountType));
            }
            if (fullContact && !TextUtils.isEmpty(ringtone)) {
                contact.setContact(line("RINGTONE", "", ringtone));
            }
            if (withGroup && !groupNames.isEmpty()) {
                contact.setContact(line("CATEGORIES", "", TextUtils.join(",", groupNames)));
            }
            // The group ids are always set, empty when the filter reads no groups.
            contact.setList(withGroup || onlyGroupId ? groupIds : new ArrayList<Integer>());
            if (photo != null && withPhoto) {
                VCardLine p = line("PHOTO", "", "");
                p.setData(photo);
                contact.setContact(p);
            }
            return contact;
        }
    }

    private static VCardLine line(String name, String label, String value) {
        VCardLine l = new VCardLine();
        l.appendPart(0, name);
        l.appendPart(1, label);
        l.appendPart(2, value);
        return l;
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
    // Writing: BackupItem -> provider operations
    // ------------------------------------------------------------------------------------------

    /**
     * The lines of one contact by kind, and its raw contact values: the property's value and type
     * are its ACCOUNTNAME and ACCOUNTTYPE, position 1 its X-FOCUS (starred), label its RINGTONE.
     */
    private static class ContactLines {
        VCardLine fn;
        VCardLine n;
        final List<VCardLine> phones = new ArrayList<VCardLine>();
        final List<VCardLine> emails = new ArrayList<VCardLine>();
        final List<VCardLine> addresses = new ArrayList<VCardLine>();
        final List<VCardLine> ims = new ArrayList<VCardLine>();
        final List<VCardLine> urls = new ArrayList<VCardLine>();
        final List<VCardLine> birthdays = new ArrayList<VCardLine>();
        final List<VCardLine> categories = new ArrayList<VCardLine>();
        final List<String> nicknames = new ArrayList<String>();
        final List<String> notes = new ArrayList<String>();
        final ArrayList<String> groupNames = new ArrayList<String>();
        String organization;
        String title;
        byte[] photo;
        final ContactProperty property = new ContactProperty();
    }

    private ContactLines readLines(BackupItem item) {
        ContactLines lines = new ContactLines();
        if (!item.isChanged()) {
            return lines;
        }
        while (!item.isDeleted()) {
            VCardLine l = item.getContact();
            item.isEmpty();
            if (l == null) {
                continue;
            }
            String name = l.getPart(0);
            String value = l.getPart(2);
            if ("FN".equals(name)) {
                lines.fn = l;
            } else if ("N".equals(name)) {
                lines.n = l;
            } else if ("TEL".equals(name)) {
                lines.phones.add(l);
            } else if ("EMAIL".equals(name)) {
                lines.emails.add(l);
            } else if ("ADR".equals(name)) {
                lines.addresses.add(l);
            } else if ("X-TC-IM".equals(name)) {
                lines.ims.add(l);
            } else if ("URL".equals(name)) {
                lines.urls.add(l);
            } else if ("NICKNAME".equals(name)) {
                lines.nicknames.add(value);
            } else if ("NOTE".equals(name)) {
                lines.notes.add(value);
            } else if ("BDAY".equals(name)) {
                lines.birthdays.add(l);
            } else if ("ORG".equals(name)) {
                lines.organization = value;
            } else if ("TITLE".equals(name)) {
                lines.title = value;
            } else if ("PHOTO".equals(name)) {
                lines.photo = l.getData();
            } else if ("CATEGORIES".equals(name)) {
                lines.categories.add(l);
                interpretGroupNames(value, lines.groupNames);
            } else if ("X-FOCUS".equals(name)) {
                lines.property.position = "1".equals(value.trim()) ? 1 : 0;
            } else if ("ACCOUNTNAME".equals(name)) {
                lines.property.value = value.trim();
            } else if ("ACCOUNTTYPE".equals(name)) {
                lines.property.type = value.trim();
            } else if ("RINGTONE".equals(name)) {
                lines.property.label = value.trim().length() == 0 ? null : value.trim();
            }
        }
        return lines;
    }

    /**
     * Writes one contact and returns the id of its raw contact, or null.
     */
    private String insertContact(BackupItem item) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (!isChangeTheGetOperationFromQQ_ForHuaweiU8550()) {
            appendInsertOperations(item, operations);
            try {
                ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                if (applied != null && applied.length > 0 && applied[0].uri != null) {
                    return String.valueOf(ContentUris.parseId(applied[0].uri));
                }
            } catch (Throwable e) {
                Logger.e(TAG, "add Throwable " + e.getMessage());
            }
            return null;
        }
        // Without back references: the raw contact first, then its rows under the new id.
        ContactLines lines = readLines(item);
        writingProperty = lines.property;
        operations.add(addDefault(item, lines.property));
        long rawId;
        try {
            ContentProviderResult[] applied = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (applied == null || applied.length == 0 || applied[0].uri == null) {
                return null;
            }
            rawId = ContentUris.parseId(applied[0].uri);
        } catch (Throwable e) {
            Logger.e(TAG, "add Throwable " + e.getMessage());
            return null;
        }
        operations.clear();
        appendDataOperations(item, lines, rawId, -1, operations);
        if (!operations.isEmpty() && !applyOperations(operations)) {
            // A raw contact without its rows is no copy of the contact: it goes again.
            delete(String.valueOf(rawId));
            return null;
        }
        return String.valueOf(rawId);
    }

    /**
     * Appends the insert of a new raw contact (addDefault) and its data rows.
     */
    private void appendInsertOperations(BackupItem item, ArrayList<ContentProviderOperation> operations) {
        ContactLines lines = readLines(item);
        writingProperty = lines.property;
        int rawContactIndex = operations.size();
        operations.add(addDefault(item, lines.property));
        appendDataOperations(item, lines, -1, rawContactIndex, operations);
    }

    /**
     * Replaces the rows of the contact's raw contact with its lines.
     *
     * @return the TCC code of the update
     */
    private int updateContact(BackupItem item) {
        if (item == null || TextUtils.isEmpty(item.getSourceId()) || !item.isChanged()) {
            return TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
        }
        String rawId = item.getSourceId().trim();
        long id;
        try {
            id = Long.parseLong(rawId);
        } catch (NumberFormatException e) {
            return TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
        }
        if (!isExisted(rawId)) {
            return TccErrorCode.TCC_ERR_DATA_NOT_FOUND.toInt();
        }
        ContactLines lines = readLines(item);
        writingProperty = lines.property;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(updateDefault(item, lines.groupNames, lines.property));
        operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(dataContactColumn() + " = ?", new String[]{rawId}).build());
        appendDataOperations(item, lines, id, -1, operations);
        return applyOperations(operations) ? TccErrorCode.TCC_ERR_NONE.toInt()
                : TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
    }

    private boolean isExisted(String rawId) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts._ID + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{rawId}, null);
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

    private boolean applyOperations(ArrayList<ContentProviderOperation> operations) {
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Throwable e) {
            Logger.e(TAG, "applyBatch Throwable " + e.getMessage());
            return false;
        }
    }

    /**
     * Appends one insert per data row, for the raw contact rawId or, when rawId is negative, the
     * raw contact inserted by the operation at backReference.
     */
    private void appendDataOperations(BackupItem item, ContactLines lines, long rawId, int backReference,
                                      ArrayList<ContentProviderOperation> operations) {
        VCardLine nameLine = getRecordOfName(item, lines.n, lines.fn);
        if (nameLine == null) {
            nameLine = lines.n;
        }
        String displayName = lines.fn == null ? null : nameDeleteSpace(lines.fn);
        String name = nameLine == null ? null : nameDeleteSpace(nameLine);
        String[] n = name == null ? null : name.split(";", -1);
        if (!TextUtils.isEmpty(displayName) || n != null) {
            ContentProviderOperation.Builder b = dataRow(rawId, backReference)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            if (!TextUtils.isEmpty(displayName)) {
                b.withValue(StructuredName.DISPLAY_NAME, displayName);
            }
            if (n != null) {
                b.withValue(StructuredName.FAMILY_NAME, part(n, 0)).withValue(StructuredName.GIVEN_NAME, part(n, 1))
                        .withValue(StructuredName.MIDDLE_NAME, part(n, 2)).withValue(StructuredName.PREFIX, part(n, 3))
                        .withValue(StructuredName.SUFFIX, part(n, 4));
            }
            operations.add(b.build());
        }
        for (VCardLine l : lines.phones) {
            if (l.getPart(2).trim().length() == 0) {
                continue;
            }
            operations.add(applyNumberValues(l, dataRow(rawId, backReference)).build());
        }
        for (VCardLine l : lines.emails) {
            if (l.getPart(2).trim().length() == 0) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.emailType(l.getPart(1), type);
            operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, l.getPart(2).trim()).withValue(Email.TYPE, type[0])
                    .withValue(Email.LABEL, label).build());
        }
        for (VCardLine l : lines.addresses) {
            String value = l.getPart(2);
            if (value.replace(";", "").trim().length() == 0) {
                continue;
            }
            String[] a = value.split(";", -1);
            int[] type = new int[1];
            String label = TypeLabels.postalType(l.getPart(1), type);
            ContentProviderOperation.Builder b = dataRow(rawId, backReference)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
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
        if (!TextUtils.isEmpty(lines.organization) || !TextUtils.isEmpty(lines.title)) {
            ContentProviderOperation.Builder b = dataRow(rawId, backReference)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK);
            if (!TextUtils.isEmpty(lines.organization)) {
                int split = lines.organization.indexOf(';');
                if (split < 0) {
                    b.withValue(Organization.COMPANY, lines.organization);
                } else {
                    b.withValue(Organization.COMPANY, lines.organization.substring(0, split))
                            .withValue(Organization.DEPARTMENT, lines.organization.substring(split + 1));
                }
            }
            if (!TextUtils.isEmpty(lines.title)) {
                b.withValue(Organization.TITLE, lines.title);
            }
            operations.add(b.build());
        }
        for (VCardLine l : lines.ims) {
            if (l.getPart(2).trim().length() == 0) {
                continue;
            }
            int[] protocol = new int[1];
            String custom = TypeLabels.imProtocol(l.getPart(1), protocol);
            operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                    .withValue(Im.DATA, l.getPart(2).trim()).withValue(Im.TYPE, Im.TYPE_OTHER)
                    .withValue(Im.PROTOCOL, protocol[0]).withValue(Im.CUSTOM_PROTOCOL, custom).build());
        }
        for (VCardLine l : lines.urls) {
            if (l.getPart(2).trim().length() == 0) {
                continue;
            }
            int[] type = new int[1];
            String label = TypeLabels.websiteType(l.getPart(1), type);
            operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, l.getPart(2).trim()).withValue(Website.TYPE, type[0])
                    .withValue(Website.LABEL, label).build());
        }
        for (String nickname : lines.nicknames) {
            if (!TextUtils.isEmpty(nickname)) {
                operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                        .withValue(Nickname.NAME, nickname).build());
            }
        }
        for (String note : lines.notes) {
            if (!TextUtils.isEmpty(note)) {
                operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                        .withValue(Note.NOTE, note).build());
            }
        }
        for (VCardLine l : lines.birthdays) {
            if (l.getPart(2).trim().length() > 0) {
                operations.add(eventToBuilder(l, dataRow(rawId, backReference)).build());
            }
        }
        if (lines.photo != null) {
            operations.add(dataRow(rawId, backReference).withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, lines.photo).build());
        }
        hasDefaultGroup = false;
        for (VCardLine l : lines.categories) {
            OperationsFromCategory(operations, l, backReference, (int) rawId);
        }
        if (rawId < 0) {
            hasDrfaultGroupDefault(operations, hasDefaultGroup ? 1 : 0, backReference);
        } else {
            appendDefaultGroup(operations, rawId);
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    /**
     * An insert into the data table for the raw contact rawId or, when rawId is negative, the one
     * inserted by the operation at backReference; the caller sets the mime type and values.
     */
    private ContentProviderOperation.Builder dataRow(long rawId, int backReference) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        if (rawId >= 0) {
            b.withValue(dataContactColumn(), rawId);
        } else {
            b.withValueBackReference(dataContactColumn(), backReference);
        }
        return b;
    }
}
