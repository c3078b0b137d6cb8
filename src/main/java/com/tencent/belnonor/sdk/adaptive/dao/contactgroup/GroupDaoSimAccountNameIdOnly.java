/*
 * Overrides only two things. The id query skips deleted groups and those with account name 'SIM'.
 * addEntity names and collects a group only when its title is non-null and not '所有联系人'. The title
 * and account queries remain those of the base DAO, so the same filter does not narrow them.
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
 * 分组ID查询排除account_name:SIM
 */
public class GroupDaoSimAccountNameIdOnly extends SYSContactGroupDaoV2 {

    public GroupDaoSimAccountNameIdOnly(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id"},
                "deleted=0 AND  account_name <>'SIM' ",
                null, null);
    }

    @Override
    protected void addEntity(List list, Map map, ContactGroup group, VCardMeta meta, String currTitle) {
        if (currTitle != null && !currTitle.equals("所有联系人")) {
            group.setName(currTitle);
            list.add(group);
            map.put(meta.getType(), group);
        }
    }
}
