/*
 * Restricts all three group queries to non-deleted groups whose account name is not 'UIM', binding
 * both values through selection arguments, and maps '所有联系人' titles to null. Because there is no
 * null test, none of the three queries returns groups with a null account name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 从联系人分组中排除UIM卡数据，即account_name=UIM的数据，且分组名称“所有联系人”属于非法分组名称，应设置为null
 */
public class GroupDaoUimAccountName extends SYSContactGroupDaoV2 {

    public GroupDaoUimAccountName(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id"},
                "deleted=? AND account_name <> ?",
                new String[]{"0", "UIM"}, null);
    }

    @Override
    protected Cursor queryGroupCursor() {
        // This title query also projects the account name and type, the same four columns as
        // queryGroupCursorWithAccount.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE}, "deleted=? AND account_name <> ?",
                new String[]{"0", "UIM"}, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE}, "deleted=? AND account_name <> ?",
                new String[] {"0", "UIM"}, null);
    }


    @Override
    protected String normalizeTitle(String title) {
        // Returns null for '所有联系人'; for example, '家人' or a null title is returned as given.
        return ("所有联系人".equals(title)) ? null : title;
    }
}
