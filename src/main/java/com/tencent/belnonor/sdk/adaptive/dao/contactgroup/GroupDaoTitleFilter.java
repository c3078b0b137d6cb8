/*
 * Overrides the title query and addEntity so that the '所有联系人' group is filtered in SQL and again
 * when entities are collected. The id and account queries come from the base DAO.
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

public class GroupDaoTitleFilter extends SYSContactGroupDaoV2 {

    public GroupDaoTitleFilter(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI
                , new String[]{"_id", ContactsContract.Groups.TITLE}
                , "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND title <> '所有联系人'))"
                , null, null);
    }

    @Override
    protected void addEntity(List list, Map map, ContactGroup group, VCardMeta meta, String currTitle) {
        if (currTitle == null || currTitle.equals("所有联系人")) {
            return;
        }

        group.setName(currTitle);
        list.add(group);
        map.put(meta.getType(), group);
    }
}
