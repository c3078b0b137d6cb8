/*
 * Narrows the three group queries of the base DAO so they skip deleted groups and groups owned by
 * either of the two SIM account types named in the filters. Each override differs only in
 * projection: id with title, id alone, or id, title and account columns. Rows with a null
 * account_type are kept by the explicit null test, which the inequality alone would drop in SQL.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class GroupDaoExcludingHuaweiSim extends SYSContactGroupDaoV2 {
    public GroupDaoExcludingHuaweiSim(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id", ContactsContract.Groups.TITLE},
                "deleted = 0 AND  (account_type is null or ( account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        // Uses the same filter as the title query, so the id list and the title list cover the
        // same groups.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id"},
                "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
                "deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }
}
