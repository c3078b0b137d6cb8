/*
 * Abstract base for the system contact DAO: subclasses implement the declared query, photo and
 * delete operations, and this class supplies the shared lookup and two string helpers. getIDao
 * returns the contact DAO held by DaoManager, creating and registering a SYSContactDaoV2 on first
 * use so later callers get the same object. The constructor writes the context's ContentResolver
 * into a static field, so every instance reads whichever resolver was stored last.
 */
package com.tencent.belnonor.dao.contact;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.transfer.PhoneContactLookup;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;

public abstract class SYSContactDao implements ContactDao,
        PhoneContactLookup {
    protected static ContentResolver contentResolver;

    protected SYSContactDao(Context context) {
        contentResolver = context.getContentResolver();
    }

    public static ContactDao getIDao(Context context) {
        ContactDao iDao = DaoManager.getInstance().getContactDao();
        if (iDao == null) {
            iDao = new SYSContactDaoV2(context);
            DaoManager.getInstance().setContactDao(iDao);
        }
        return iDao;
    }

    /**
     * Add photo to contact
     *
     * @return the contact id as a String
     */
    public abstract String addContactPhoto(String contactId, byte[] photo);

    public abstract boolean addContactPhotoBatch(List photos);

    public abstract boolean delContactPhotoBatch(List contactIds);

    public abstract BackupItem[] queryContactsOnlyPhoto(List contactList);

    /**
     * Delete all contacts without filtering by account name or type
     */
    public abstract int delAllContactNotFilterAccountAndName();

    public abstract void getPeopleNames(String[] allIds, HashMap peopleNames);

    public abstract List getAllEntityIdWithPhoto();

    public abstract boolean updateContactPhoto(String entityId, byte[] photo);

    public abstract List queryBatch();

    public abstract LinkedList queryBatch(List exclusion,
            BackupItem.FilterType filterType, AtomicInteger phoneContactCount);

    public abstract BackupItem[] queryBatch(String[] ids, BackupItem.FilterType filterType);

    public abstract List queryBatch(List exclusion, BackupItem.FilterType filterType);

    public abstract byte[] getContactPhoto(String entityId);

    /**
     * 统计空联系人数量
     */
    public int getEmptyContactCount() {
        // The base class counts nothing and returns 0; subclasses that can find empty contacts
        // override this.
        return 0;
    }

    /**
     * Builds an SQL IN clause with each id inserted as written, so the ids must already be plain
     * values; for {"3","7"} the result is "_id IN (3,7)".
     */
    protected String getSelectionString(String[] rawContactIds) {
        String rs = "";
        StringBuilder stringBuilder = new StringBuilder(rs);
        int maxIndex = rawContactIds.length - 1;
        if (maxIndex >= 0) {
            stringBuilder.append("_id IN (");
        }
        for (int i = 0; i <= maxIndex; ++i) {
            stringBuilder.append(rawContactIds[i]);
            if (i != maxIndex) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Separate the comma-separated group names into a list
     */
    protected void interpretGroupNames(String groupNames, ArrayList groupNamesList) {
        if (groupNames == null || groupNamesList == null) {
            return;
        } else if (groupNames.length() <= 0) {
            return;
        }

        int index = groupNames.indexOf(",");
        // Trace for "a,b,c": the loop adds "a" with "b,c" left, then "b" with "c" left, then finds
        // no comma and stops.
        while (-1 != index) {
            String subName = groupNames.substring(0, index);
            index += 1; // skip the comma
            // index is a comma position plus one, so it never exceeds the length; a trailing comma
            // leaves an empty remainder, which is later added as an empty name.
            if (index <= groupNames.length()) {
                groupNames = groupNames.substring(index);
            }
            groupNamesList.add(subName);
            index = groupNames.indexOf(",");
        }
        // Adds the text after the last comma, or the whole string when there was no comma, so "a"
        // yields one entry.
        groupNamesList.add(groupNames);
    }

    protected abstract List query(List exclusionRawContactId, BackupItem.FilterType filterType);
}
