/*
 * Adapts the shared contact-group DAO in two ways. Four stock English group titles are rewritten
 * to Chinese labels regardless of locale. The account-aware group query is narrowed to non-deleted
 * groups outside the g-contacts account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

public class BlockedGroupQueryDao extends SYSContactGroupDaoV2 {

	public BlockedGroupQueryDao(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// Matching is exact and case-sensitive; any other title, including null, is returned
		// unchanged.
		if ("System Group: Friends".equals(title)) {
			return "好友";
		} else if ("System Group: Family".equals(title)) {
			return "家人";
		} else if ("System Group: Coworkers".equals(title)) {
			return "同事";
		} else if ("Block".equals(title)) {
			return "黑名单";
		}
		return title;
	}

	@Override
	protected Cursor queryGroupCursorWithAccount() {
		// The placeholders bind in order to DELETED=0 and ACCOUNT_NAME <> g-contacts; in SQL a
		// null ACCOUNT_NAME fails the <> test, so account-less groups are left out.
		return contentResolver
				.query(ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE },
						Groups.DELETED + "=? AND " + Groups.ACCOUNT_NAME + " <> ?",
						new String[] { "0", "g-contacts" },
						null);
	}

}
