/*
 * Writes group rows under the supplied account or, when none is given, under a fixed unconnected
 * account marked for sync. It hides two fixed group titles both when reading groups from the
 * provider and when adding parsed groups to the result. queryGroupCursor and addEntity use the
 * same two strings, so changing one without the other makes the two lists disagree.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class AddressBookGroupDao extends SYSContactGroupDaoV2 {

    public AddressBookGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // With both account name and type non-empty, the row is stored as visible under that
        // account.
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            cv.put("account_name", accountInfo.key);
            cv.put("account_type", accountInfo.value);
            cv.put("group_visible", Integer.valueOf(1));
        } else
        {
            // Fallback account: the row is flagged for sync and dirty, and sync3 is set to a
            // marker value. group_visible is not set on this branch.
            cv.put("account_name", "Contacts");
            cv.put("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
            cv.put("should_sync", Integer.valueOf(1));
            cv.put("dirty", Integer.valueOf(1));
            cv.put("sync3", "blur");
        }
    }

    @Override
    protected void addEntity(List tempList, Map exsitedTitleToVCardMap, ContactGroup entity, VCardMeta meta, String title)
    {
        // A null title adds nothing to the list or the map.
        if(title == null)
            return;
        // Groups with either excluded title are dropped, so they are neither listed nor indexed.
        if(title.equals("\u5730\u5740\u7C3F") || title.equals("\u7B80\u660E\u5730\u5740\u7C3F"))
        {
            return;
        } else
        {
            entity.setName(title);
            tempList.add(entity);
            // The entity is indexed by its vCard meta type, so a later entity with the same type
            // replaces this one in the map while both stay in the list.
            exsitedTitleToVCardMap.put(meta.getType(), entity);
            return;
        }
    }

    @Override
    protected Cursor queryGroupCursor()
    {
        // Both titles are also excluded in SQL. Rows with a NULL title are dropped by the <> tests
        // too.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id", "title"}, "deleted=? AND title <> ? AND title <> ?", new String[] {
            "0", "\u5730\u5740\u7C3F", "\u7B80\u660E\u5730\u5740\u7C3F"
        }, null);
    }
}
