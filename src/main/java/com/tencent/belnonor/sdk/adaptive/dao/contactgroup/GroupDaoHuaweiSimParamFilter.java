/*
 * Excludes deleted groups and the two SIM account types from all three group queries, keeping
 * groups with no account type. It collects only groups whose title is set and is not '所有联系人'. The
 * title query writes its values inline in the SQL, whereas the id and account queries bind them as
 * selection arguments.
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

public class GroupDaoHuaweiSimParamFilter extends SYSContactGroupDaoV2 {

    public GroupDaoHuaweiSimParamFilter(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id", ContactsContract.Groups.TITLE},
                "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        // The three selectionArgs fill the ? placeholders in order: the deleted flag, then the
        // first SIM account type, then the second.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI
                , new String[]{"_id"}, "deleted=? AND (account_type is null or (account_type <> ? AND account_type <> ?))"
                , new String[]{"0", "com.android.huawei.sim", "com.android.huawei.secondsim"}, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI
                , new String[]{"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE}
                , "deleted=? AND (account_type is null or (account_type <> ? AND account_type <> ?))"
                , new String[]{"0", "com.android.huawei.sim", "com.android.huawei.secondsim"}, null);
    }

    /**
     * @see SYSContactGroupDaoV2#addEntity(List, Map, ContactGroup, VCardMeta, String)
     */
    @Override
    protected void addEntity(List list, Map map, ContactGroup group, VCardMeta meta, String currTitle) {
        // Rejecting null first keeps equals from being called on null; '所有联系人' is the other title
        // that is never stored.
        if (currTitle == null || currTitle.equals("所有联系人")) {
            return;
        }

        // The name is set before the group is added, so the list and the map hold the same,
        // already named object.
        group.setName(currTitle);
        list.add(group);
        map.put(meta.getType(), group);
    }
}
