/*
 * Puts new groups in the fixed pcsc account and removes the My Contacts and Starred in Android
 * groups from read results. Title normalization is left to the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class PcscFilterAccountGroupDao extends SYSContactGroupDaoV2 {
    public PcscFilterAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    /**
     * Null titles are dropped as well. Each kept group is named and added to the list and to the
     * map under its meta type, where a repeated type replaces the earlier group.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String groupName) {
        // Filter my contacts
        if (groupName != null && !groupName.equals("My Contacts")
                && !groupName.equals("Starred in Android")) {
            contactGroup.setName(groupName);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }
}
