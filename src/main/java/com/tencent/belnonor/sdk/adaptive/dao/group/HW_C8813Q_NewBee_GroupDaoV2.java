/*
 * Adapts group reading for one device profile by overriding two hooks of SYSContactGroupDaoV2. The
 * title query filters rows in SQL, and addEntity filters them again in Java before a group is
 * kept.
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

public class HW_C8813Q_NewBee_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_C8813Q_NewBee_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Returns id and title of groups not marked deleted. A group passes if its account type is
        // null, or if the type is not the SIM type and the title is not "所有联系人". A null-typed
        // group with that title still passes this query.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE}, ContactsContract.Groups.DELETED + " = 0" +
                " AND (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or " + "(account_type <> " +
                "'com.android.huawei.sim' " + "AND " + ContactsContract.Groups.TITLE + " <> " +
                                                                                           "'所有联系人'))"
                                                                                           , null, null);
    }

    @Override
    protected final void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta id, String title) {
        // Because of that, the title is checked again here. A null title or "所有联系人" leaves the
        // group out of both collections. Any other group is named, appended to the list and put in
        // the map under id.getType().
        if (title != null && !title.equals("所有联系人")) {
            contactGroup.setName(title);
            list.add(contactGroup);
            map.put(id.getType(), contactGroup);
        }
    }
}
