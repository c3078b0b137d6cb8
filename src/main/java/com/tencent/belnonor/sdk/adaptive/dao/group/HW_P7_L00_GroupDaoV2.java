/*
 * Overrides the id and account queries for one device profile. Both exclude deleted groups and two
 * SIM account types through bound arguments; the title query and title handling stay inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 华为 P7-L00 联系人分组备份&amp;恢复
 */
public class HW_P7_L00_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_P7_L00_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // The three arguments fill the placeholders in order: DELETED=0, then the two account
        // types. Groups with a null account type fail the <> tests and are not returned.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {
                        ContactsContract.Groups._ID
                },
                ContactsContract.Groups.DELETED + "=? AND "
                        + ContactsContract.Groups.ACCOUNT_TYPE + " <> ? AND "
                        + ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
                new String[] {"0", "com.android.huawei.sim", "com.android.huawei.secondsim"}, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same selection and arguments, adding the title and account columns.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE}, ContactsContract.Groups.DELETED
                + "=? AND "
                        + ContactsContract.Groups.ACCOUNT_TYPE + " <> ? AND "
                        + ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
                new String[] {"0", "com.android.huawei.sim", "com.android.huawei.secondsim"}, null);
    }

}
