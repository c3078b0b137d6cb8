/*
 * Overrides the id query and the account-aware query for one device profile. The title-only query
 * and title handling stay as SYSContactGroupDaoV2 defines them, and both overrides share one
 * selection.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 华为 G750-T20
 */
public class HW_G750_T20_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_G750_T20_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Keeps undeleted groups whose account type is null or is neither SIM type; only _ID is
        // read.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'" + " AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }


    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same selection, projecting id, title, account name and account type.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
               ContactsContract.Groups.DELETED + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'" + " AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }


}
