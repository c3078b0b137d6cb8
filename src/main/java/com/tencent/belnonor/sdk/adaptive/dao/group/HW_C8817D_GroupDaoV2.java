/*
 * Group DAO variant whose three group queries all read ContactsContract.Groups through the
 * inherited contentResolver with the same filter. They differ only in the columns they return: ids
 * alone, ids with titles, or ids with titles and account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8817D_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HW_C8817D_GroupDaoV2(Context context) {
		super(context);
	}
	
	@Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
				new String[] {
					Groups._ID
				},
				"deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null,
				null);
    }

	@Override
	protected Cursor queryGroupCursorWithAccount() {
		return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
				new String[] {
					Groups._ID,
					Groups.TITLE,
					Groups.ACCOUNT_NAME,
					Groups.ACCOUNT_TYPE
				},
				"deleted = 0 AND(account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null,
				null);
	}

	@Override
	protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
				new String[] {
					Groups._ID,
					Groups.TITLE
				},
				"deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null,
				null);
	}
}
