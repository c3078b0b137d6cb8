/*
 * Overrides the id and account queries with a bound selection that excludes deleted groups and
 * 'SIM' groups, and filters titles in addEntity. The title-only query is inherited from
 * SYSContactGroupDaoV2.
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
 * 华为 P6 联系人分组备份&amp;恢复
 */
public class HW_P6_U06_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_P6_U06_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta id, String title) {
        // Groups with a null or "所有联系人" title are left out of both collections. Others are named
        // and stored, keyed by id.getType().
        if (title != null && !title.equals("所有联系人")) {
            contactGroup.setName(title);
            list.add(contactGroup);
            map.put(id.getType(), contactGroup);
        }
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // The placeholders bind "0" to DELETED and "SIM" to ACCOUNT_NAME, in that order. A null
        // account name fails the <> test, so that row is not returned.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE}, ContactsContract.Groups.DELETED
                + "=? AND "
                + ContactsContract.Groups.ACCOUNT_NAME
                + "<>?",
                new String[] {"0", "SIM"}, null);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Same bound selection, ids only.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + "=? AND "
                + ContactsContract.Groups.ACCOUNT_NAME + "<>?",
                new String[] {"0", "SIM"}, null);
    }

}
