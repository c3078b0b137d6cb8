/*
 * Reads and writes Android contact groups and their group-membership data rows through a
 * ContentResolver. reset fills two in-memory caches (id to title and title to id) from non-deleted
 * groups; getNameAt, getIdByName and getRecordMap read those caches, and count reloads them first.
 * getRecords lists groups as VCardMeta objects, and filterRecords turns those into ContactGroup
 * objects with member raw contact ids attached. Writes go out as ContentProviderOperation batches
 * to the contacts authority, and several paths flush every 499 operations. Each write path sets
 * the shared accountInfo field just before fillAccount, which adds account columns only when both
 * name and type are non-empty.
 */
package com.tencent.belnonor.dao.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.SparseArray;

import app.transfer.RecordStore;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SYSContactGroupDaoV2 extends SYSContactGroupDao {

    /**
     * Group id to normalized title, rebuilt by reset; the key is the provider's group _id.
     */
    private SparseArray groupTitlesById = new SparseArray();
    /**
     * Normalized title to group id; when two groups share a title, the id read last by reset wins.
     */
    private final HashMap groupIdsByTitle;
    private final SparseArray groupSparseCache;
    private final HashMap groupMembershipMap;
    protected ContentResolver contentResolver;
    /**
     * Account for the write in progress; insertGroup, mergeRecords and updateRecords overwrite it
     * before each fillAccount call, so it always reflects the most recent write.
     */
    protected RecordStore.KeyValue accountInfo;

    public SYSContactGroupDaoV2(Context context) {
        this.groupIdsByTitle = new HashMap();
        this.groupSparseCache = new SparseArray();
        this.groupMembershipMap = new HashMap();
        this.accountInfo = null;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Deletes groups by binding the ids as arguments: three ids produce "?,?,?," and the last
     * comma becomes ')', giving "_id IN (?,?,?)". Returns the provider's delete count, or -1 on
     * any error.
     */
    private int deleteByIds(String[] groupIds) {
        int rv;
        try {
            int count = groupIds.length;
            StringBuilder sb = new StringBuilder(5 * count);
            if (count > 0) {
                sb.append(this.getIdColumn());
                sb.append(" IN (");

                for (int i = 0; i < count; ++i) {
                    sb.append("?,");
                }

                sb.setCharAt(sb.length() - 1, ')');
            }

            String selection = sb.toString();
            ContentResolver resolver = this.contentResolver;
            return resolver.delete(this.getGroupUri(), selection, groupIds);
        } catch (Throwable t) {
            t.printStackTrace();
            rv = -1;
            return rv;
        }
    }

    /**
     * Returns the ids of non-deleted groups as strings, or null when the cursor is null; if
     * reading fails partway, the ids collected so far are returned.
     */
    private List<String> queryGroupIds() {
        Cursor cursor = null;
        List<String> list = null;

        try {
            cursor = this.queryGroupIdCursor();
            if (cursor == null) {
                return null;
            }
            list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    list.add(String.valueOf(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list != null ? list : null;
    }

    /**
     * Normalizes the name the same way reset normalized the stored keys, so lookups match; -1
     * means the title was not in the cache as of the last reset.
     */
    public int getIdByName(String name) {
        String tmpName = this.normalizeTitle(name);
        if (this.groupIdsByTitle == null) {
            return -1;
        } else {
            Integer ret = (Integer) this.groupIdsByTitle.get(tmpName);
            return ret == null ? -1 : ret.intValue();
        }
    }

    /**
     * Inserts a single group with this title and, when both fields are present, the account;
     * returns the new row id, or -2 when the insert fails, returns no Uri, or the id cannot be
     * parsed.
     */
    public long insertGroup(String strGroupName, RecordStore.KeyValue accountInfo) {
        ContentValues value = new ContentValues();
        value.put("title", strGroupName);
        this.accountInfo = accountInfo;
        this.fillAccount(value);

        Uri group = null;
        try {
            group = this.contentResolver.insert(ContactsContract.Groups.CONTENT_URI, value);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        if (group == null) {
            return -2L;
        } else {
            try {
                return ContentUris.parseId(group);
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2L;
            }
        }
    }

    @Override
    public synchronized String getNameAt(int position) {
        return this.groupTitlesById == null ? null : (String) this.groupTitlesById.get(position);
    }

    @Override
    public synchronized void reset() {
        if (this.groupTitlesById == null || this.groupIdsByTitle == null) {
            return;
        }
        this.groupTitlesById.clear();
        this.groupIdsByTitle.clear();
        Cursor cursor = null;

        try {
            cursor = this.queryGroupCursor();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        String groupTitle = cursor.getString(1);
                        // Both maps store the normalized title, which lets getIdByName find it
                        // after normalizing its own input.
                        groupTitle = this.normalizeTitle(groupTitle);
                        this.groupTitlesById.put(id, groupTitle);
                        this.groupIdsByTitle.put(groupTitle, Integer.valueOf(id));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void fillAccount(ContentValues cValue) {
        // Sets account_name from key and account_type from value only when both are non-empty;
        // otherwise the row carries no account columns.
        if (this.accountInfo != null && this.accountInfo.key != null && this.accountInfo.key.length() > 0 && this.accountInfo.value != null && this.accountInfo.value.length() > 0) {
            cValue.put("account_name", this.accountInfo.key);
            cValue.put("account_type", this.accountInfo.value);
        }
    }

    /**
     * Indexes the group by the meta type, which holds the group id, so filterRecords can locate it
     * from a membership row's data1.
     */
    protected void addEntity(List target,
                             Map group,
                             ContactGroup entity,
                             VCardMeta meta, String label) {
        entity.setName(label);
        target.add(entity);
        group.put(meta.getType(), entity);
    }

    @Override
    public boolean addRecords(List contactGroups) {
        if (contactGroups != null && contactGroups.size() != 0) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Iterator groupIterator = contactGroups.iterator();
                int i = 0;

                while (groupIterator.hasNext()) {
                    ContactGroup next = (ContactGroup) groupIterator.next();
                    String groupId = next.getId();
                    List newMembers = next.getMembers();
                    if (newMembers != null && groupId != null) {
                        Iterator memberIterator = newMembers.iterator();

                        while (memberIterator.hasNext()) {
                            String contactId = (String) memberIterator.next();
                            if (!this.hasMembership(contactId)) {
                                // data1 carries the group id and raw_contact_id the member.
                                ContentProviderOperation op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue("mimetype", "vnd.android.cursor.item/group_membership").withValue("data1", groupId).withValue("raw_contact_id", contactId).build();
                                ops.add(op);
                                ++i;
                                // apply in chunks of 499 operations
                                if (499 == i) {
                                    this.contentResolver.applyBatch("com.android.contacts", ops);
                                    ops.clear();
                                    i = 0;
                                }
                            }
                        }
                    }
                }

                // Sends the remainder after the last full chunk of 499.
                if (ops.size() != 0) {
                    this.contentResolver.applyBatch("com.android.contacts", ops);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean mergeRecords(List strGroupName, List groupIds, List accountList) {
        if (strGroupName != null && groupIds != null && strGroupName.size() == groupIds.size()) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                int size = strGroupName.size();

                for (int i = 0; i < size; ++i) {
                    ContentValues value = new ContentValues();
                    value.put("title", (String) groupIds.get(i));
                    this.accountInfo = ContactGroupDaoFactory.getGroupAt(accountList, i);
                    this.fillAccount(value);
                    ContentProviderOperation op = ContentProviderOperation.newUpdate(ContactsContract.Groups.CONTENT_URI).withSelection("_id=?", new String[]{(String) strGroupName.get(i)}).withValues(value).build();
                    ops.add(op);
                }

                this.contentResolver.applyBatch("com.android.contacts", ops);
                return true;
            } catch (Throwable t) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the title unchanged here; reset, getIdByName and filterRecords all go through this
     * hook, so an override changes how every title is matched.
     */
    protected String normalizeTitle(String title) {
        return title;
    }

    @Override
    public List getRecords() {
        ArrayList groupMetas = new ArrayList();
        Cursor cursor = null;

        try {
            cursor = this.queryGroupCursorWithAccount();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        String groupTitle = cursor.getString(1);
                        String accountName = cursor.getString(2);
                        String accountType = cursor.getString(3);
                        if (groupTitle != null) {
                            VCardMeta meta = new VCardMeta();
                            meta.setValue(accountName);
                            meta.setDetail(accountType);
                            meta.setLabel(groupTitle);
                            meta.setType(id);
                            groupMetas.add(meta);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return groupMetas;
    }

    @Override
    public boolean removeRecords(List groupId) {
        if (groupId != null && groupId.size() != 0) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ArrayList<ContentProviderOperation> results = new ArrayList<>();
                int i = 0;
                Iterator idIterator = groupId.iterator();

                while (true) {
                    while (true) {
                        if (!idIterator.hasNext()) {
                            if (ops.size() > 0) {
                                this.contentResolver.applyBatch("com.android.contacts", ops);
                            }

                            // Runs after all membership deletes, so a group's members are removed
                            // before the group row.
                            this.contentResolver.applyBatch("com.android.contacts", results);
                            break;
                        }

                        String id = (String) idIterator.next();
                        if (id != null) {
                            String select_msg = "mimetype =? AND data1 =? ";
                            String[] params_msg = new String[]{"vnd.android.cursor.item/group_membership", id};
                            ContentProviderOperation op = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(select_msg, params_msg).build();
                            ops.add(op);
                            ContentProviderOperation op_group = ContentProviderOperation.newDelete(this.getGroupUri()).withSelection("_id=?", new String[]{id}).build();
                            results.add(op_group);
                            ++i;
                            if (499 == i) {
                                this.contentResolver.applyBatch("com.android.contacts", ops);
                                ops.clear();
                                i = 0;
                            }
                        }
                    }
                    break;
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                return false;
            } catch (OperationApplicationException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean updateRecords(List strGroupName, List groupIds, List accountList) {
        if (strGroupName != null && strGroupName.size() != 0) {
            try {
                int length = strGroupName.size();
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                int i = 0;

                for (int position = 0; position < length; ++position) {
                    String groupName = (String) strGroupName.get(position);
                    if (groupName != null) {
                        ContentValues values = new ContentValues();
                        values.put("title", groupName);
                        values.put("group_visible", Integer.valueOf(1));
                        this.accountInfo = ContactGroupDaoFactory.getGroupAt(accountList, position);
                        this.fillAccount(values);
                        ContentProviderOperation insert = ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI).withValues(values).build();
                        ops.add(insert);
                    }
                }

                ContentProviderResult[] results = this.contentResolver.applyBatch("com.android.contacts", ops);
                if (results != null) {
                    for (int position = 0; position < length; ++position) {
                        // i advances only for non-null titles, because only those produced an
                        // operation; titles ["A", null, "B"] give two results and append [idA,
                        // null, idB].
                        Uri uri = strGroupName.get(position) != null ? results[i++].uri : null;
                        groupIds.add(uri != null ? String.valueOf(ContentUris.parseId(uri)) : null);
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                return false;
            } catch (OperationApplicationException ex) {
                ex.printStackTrace();
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public synchronized int count() {
        if (this.groupTitlesById == null) {
            this.groupTitlesById = new SparseArray();
        }

        this.reset();
        return this.groupTitlesById.size();
    }

    /**
     * Always false here, so addRecords inserts every member; a subclass can override this to skip
     * rows that already exist.
     */
    protected boolean hasMembership(String recordId) {
        return false;
    }

    @Override
    public boolean hasRecords(List contactGroups) {
        if (contactGroups != null && contactGroups.size() != 0) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Iterator groupIterator = contactGroups.iterator();
                int i = 0;

                while (true) {
                    ContactGroup removeGroup;
                    String groupId;
                    List contactIdList;
                    do {
                        do {
                            if (!groupIterator.hasNext()) {
                                if (ops.size() != 0) {
                                    this.contentResolver.applyBatch("com.android.contacts", ops);
                                }

                                return true;
                            }

                            removeGroup = (ContactGroup) groupIterator.next();
                            groupId = removeGroup.getId();
                            contactIdList = removeGroup.getMembers();
                        } while (groupId == null);
                    } while (contactIdList == null);

                    Iterator contactIterator = contactIdList.iterator();

                    while (contactIterator.hasNext()) {
                        String contactId = (String) contactIterator.next();
                        if (contactId != null) {
                            String msgSelect = "raw_contact_id =? AND data1 =? AND mimetype =? ";
                            String[] prarms = new String[]{contactId, groupId, "vnd.android.cursor.item/group_membership"};
                            ContentProviderOperation msgDel = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(msgSelect, prarms).build();
                            ops.add(msgDel);
                            ++i;
                            if (499 == i) {
                                this.contentResolver.applyBatch("com.android.contacts", ops);
                                ops.clear();
                                i = 0;
                            }
                        }
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } catch (OperationApplicationException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public synchronized int getSize() {
        if (this.groupTitlesById != null) {
            this.groupTitlesById.clear();
        }

        if (this.groupIdsByTitle != null) {
            this.groupIdsByTitle.clear();
        }

        if (this.contentResolver == null) {
            return 0;
        } else {
            int rv = -1;
            List groupsId = this.queryGroupIds();
            if (groupsId != null && groupsId.size() != 0) {
                try {
                    // delete the groups in chunks of 400 ids
                    int batchSize = 400;
                    int k = groupsId.size();
                    int start = 0;
                    int end = 0;

                    // Each pass moves end forward by min(k, 400) and lowers k by the chunk size;
                    // 900 ids give ranges 0-400, 400-800 and 800-900.
                    while (k > 0) {
                        if (k > batchSize) {
                            end += batchSize;
                        } else {
                            end += k;
                        }

                        List subList = groupsId.subList(start, end);
                        String[] groupIds = new String[0];
                        int deleted = this.deleteByIds((String[]) subList.toArray(groupIds));
                        // Failed chunks (-1) are skipped and the first successful chunk replaces
                        // the initial -1; chunk results 400, -1 and 100 give 400, then 400, then
                        // 500.
                        rv = (rv < 0) ? deleted : (deleted < 0 ? rv : rv + deleted);
                        k -= end - start;
                        start = end;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                return rv;
            } else {
                return -1;
            }
        }
    }

    @Override
    public List filterRecords(List groupMetas) {
        if (groupMetas != null && groupMetas.size() > 0) {
            ArrayList groups = new ArrayList();
            HashMap contactIdMap = new HashMap();
            Iterator metaIterator = groupMetas.iterator();

            while (metaIterator.hasNext()) {
                VCardMeta vCardMeta = (VCardMeta) metaIterator.next();
                ContactGroup group = new ContactGroup();
                group.setId(String.valueOf(vCardMeta.getType()));
                group.setNote(vCardMeta.getValue());
                group.setRemark(vCardMeta.getDetail());
                String title = this.normalizeTitle(vCardMeta.getLabel());
                this.addEntity(groups, contactIdMap, group, vCardMeta, title);
            }

            Cursor cursor = null;

            try {
                String[] projection = new String[]{"raw_contact_id", "data1"};
                String selectMsg = "mimetype =? ";
                String[] prarms = new String[]{"vnd.android.cursor.item/group_membership"};
                // A single query over all membership rows, with no filter by group, so its cost
                // grows with the total number of memberships.
                cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selectMsg, prarms, null);
                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    do {
                        int rawContactId = cursor.getInt(0);
                        int group_id = cursor.getInt(1);
                        ContactGroup group = (ContactGroup) contactIdMap.get(group_id);
                        if (group != null) {
                            List contactList = group.getMembers();
                            if (contactList != null) {
                                contactList.add(String.valueOf(rawContactId));
                            } else {
                                ArrayList tmpList = new ArrayList();
                                tmpList.add(String.valueOf(rawContactId));
                                group.setMembers(tmpList);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return groups;
        } else {
            return null;
        }
    }

    @Override
    public Map getRecordMap() {
        return this.groupIdsByTitle;
    }

    /**
     * Column order is part of the contract: reset reads index 0 as the id and index 1 as the
     * title, so overrides must keep it.
     */
    protected Cursor queryGroupCursor() {
        return this.contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id", "title"}, "deleted=0", null, null);
    }

    /**
     * getRecords reads the id, title, account name and account type at indexes 0 to 3; SQLite
     * treats "==" the same as "=".
     */
    protected Cursor queryGroupCursorWithAccount() {
        return this.contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id", "title", "account_name", "account_type"}, "deleted==0", null, null);
    }

    protected Cursor queryGroupIdCursor() {
        return this.contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id"}, "deleted=0", null, null);
    }

    /**
     * Used by deleteByIds and by removeRecords' group delete; insertGroup, mergeRecords and
     * updateRecords use the Groups URI directly, so overriding getGroupUri does not affect them.
     */
    protected String getIdColumn() {
        return "_id";
    }

    protected Uri getGroupUri() {
        return ContactsContract.Groups.CONTENT_URI;
    }
}
