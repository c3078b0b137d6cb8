/*
 * Drops deleted groups and groups whose account name is 'SIM' from all three group queries. It
 * also replaces addEntity so that only titled groups other than '所有联系人' are collected. As written,
 * the selections also drop groups with a null account name, because account_name <> 'SIM' is not
 * true for null in SQL.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * 排除联系人分组的account_name=SIM的项目
 */
public class GroupDaoExcludingSimAccountName extends SYSContactGroupDaoV2 {

    public GroupDaoExcludingSimAccountName(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id", ContactsContract.Groups.TITLE},
                "deleted = 0 AND account_name <> 'SIM'"
                , null, null);
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id"},
                "deleted = 0 AND account_name <> 'SIM' "
                , null, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
                "deleted = 0 AND account_name <> 'SIM'"
                , null, null);
    }


    @Override
    protected void addEntity(List list, Map map, ContactGroup group, VCardMeta meta, String currTitle) {
        // Null and '所有联系人' titles are rejected before anything is stored, so neither the list nor
        // the map receives such a group.
        if (currTitle == null || currTitle.equals("所有联系人")) {
            return ;
        }

        group.setName(currTitle);
        list.add(group);
        // The map is keyed by meta.getType(), so a later group with the same type replaces the
        // earlier map entry while the list keeps both.
        map.put(meta.getType(), group);
    }
}
