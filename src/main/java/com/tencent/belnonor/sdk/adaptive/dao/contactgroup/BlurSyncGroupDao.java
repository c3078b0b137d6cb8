/*
 * Writes visible group rows under the supplied account or a fixed unconnected account. It drops
 * the group titled AllBlurContacts from parsed entries, and narrows the group-id query to live
 * groups whose dirty flag is set.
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

public class BlurSyncGroupDao extends SYSContactGroupDaoV2 {

    public BlurSyncGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // The supplied account is used only when both its key and value are non-empty.
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            cv.put("account_name", accountInfo.key);
            cv.put("account_type", accountInfo.value);
        } else
        {
            cv.put("account_name", "Contacts");
            cv.put("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
        }
        cv.put("group_visible", Integer.valueOf(1));
    }

    @Override
    protected void addEntity(List tempList, Map exsitedTitleToVCardMap, ContactGroup entity, VCardMeta meta, String title)
    {
        if(title == null)
            return;
        // Exact, case-sensitive match; any other non-null title is named and added.
        if(title.equals("AllBlurContacts"))
        {
            return;
        } else
        {
            entity.setName(title);
            tempList.add(entity);
            // The entity goes into both the list and the map keyed by type.
            exsitedTitleToVCardMap.put(meta.getType(), entity);
            return;
        }
    }

    @Override
    protected Cursor queryGroupIdCursor()
    {
        // Returns only ids of undeleted groups with a non-zero dirty value. The condition is
        // inline SQL, so no selection arguments are passed. Example: a group with deleted=0 and
        // dirty=0 is skipped.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            "_id"
        }, "deleted=0 AND  dirty <> 0", null, null);
    }
}
