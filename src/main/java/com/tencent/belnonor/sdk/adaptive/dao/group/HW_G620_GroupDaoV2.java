/*
 * Fits group reading to one device profile. Three queries exclude deleted groups and those whose
 * account name is 'SIM', and addEntity rejects null titles and "所有联系人" before storing.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * 华为 G620 联系人分组备份&恢复
 */
public class HW_G620_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_G620_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // There is no is-null branch here, so a group with a null account name fails the <> 'SIM'
        // test in SQL and is not returned.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND "
            + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM' ", null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Same selection as the id query, with the title added to the projection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.Groups
            .DELETED + " = 0 AND "
            + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'", null, null);
    }

    @Override
    protected final void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta id, String title) {
        // Only accepted groups are named and stored. The map key comes from id.getType(), so a
        // second group with the same key replaces the first in the map while both stay in the
        // list.
        if (title != null && !title.equals("所有联系人")) {
            contactGroup.setName(title);
            list.add(contactGroup);
            map.put(id.getType(), contactGroup);
        }
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Adds account name and type to the projection. The selection is the same 'SIM'
        // account-name exclusion.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE}, ContactsContract.Groups.DELETED + " = 0 AND"
            + " " + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'",
                null, null);
    }
}
