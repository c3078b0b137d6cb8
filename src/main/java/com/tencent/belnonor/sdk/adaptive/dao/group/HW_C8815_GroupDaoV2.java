/*
 * Overrides the group hooks of SYSContactGroupDaoV2 for one device profile. All three queries drop
 * deleted groups and those whose account type is 'UIM', while keeping groups with no account type.
 * addEntity then filters titles before a group is stored.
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

public class HW_C8815_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_C8815_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Returns ids only. The is-null branch keeps groups without an account type, which a plain
        // <> 'UIM' test would reject under SQL null rules.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND  ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'UIM')", null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same filter as the id query, projecting id, title, account name and account type.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND  (" + ContactsContract.Groups.ACCOUNT_TYPE
                + " is null or "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'UIM')", null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Same filter again, with id and title. The title is not filtered in SQL, so addEntity
        // does it.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.Groups.DELETED + " = 0 AND  ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'UIM')", null, null);
    }

    @Override
    protected final void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta id, String title) {
        // Skips a null title or "所有联系人". For any other title, the group is named, appended to the
        // list and put in the map under id.getType(), replacing an earlier entry with that key.
        if (title != null && !title.equals("所有联系人")) {
            contactGroup.setName(title);
            list.add(contactGroup);
            map.put(id.getType(), contactGroup);
        }
    }

}
