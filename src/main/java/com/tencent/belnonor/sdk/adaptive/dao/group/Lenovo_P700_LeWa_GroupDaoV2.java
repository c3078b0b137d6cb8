package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Lenovo_P700_LeWa_GroupDaoV2 extends SYSContactGroupDaoV2 {
	public Lenovo_P700_LeWa_GroupDaoV2(Context context) {
		super(context);
	}

	/**
	 * The default account is used only when both its name and type are non-empty; otherwise no
	 * account columns are set. GROUP_VISIBLE is always set to 1.
	 */
	@Override
	protected final void put_system_account(ContentValues value) {
		if (defaultAccount != null 
				&& defaultAccount.accountName != null
				&& defaultAccount.accountName.length() > 0
				&& defaultAccount.accountType != null 
				&& defaultAccount.accountType.length() > 0) {
			value.put(ContactsContract.Groups.ACCOUNT_NAME, defaultAccount.accountName);
			value.put(ContactsContract.Groups.ACCOUNT_TYPE, defaultAccount.accountType);
		}
		value.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
	}

	/**
	 * 获得所有分组相关内容的Cursor
	 */
	@Override
	protected final Cursor getAllGroupDetail() {
		// Deleted groups and 'USIM Account' groups are skipped. Because <> fails on null in SQL,
		// groups with a null account type are left out too.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI, 
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE,
						ContactsContract.Groups.ACCOUNT_NAME, 
						ContactsContract.Groups.ACCOUNT_TYPE }, 
				ContactsContract.Groups.DELETED + "=? AND "
						+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
				new String[] { "0", "USIM Account" }, 
				null);
	}
	/**
	 * 获得所有分组ID的Cursor
	 */
	@Override
	protected final Cursor getAllGroupId() {
		// This uses the same selection as getAllGroupDetail. All three queries must filter alike.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI, 
				new String[] { ContactsContract.Groups._ID, }, 
				ContactsContract.Groups.DELETED + "=? AND "+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
				new String[] { "0", "USIM Account" }, 
				null);
	}
	@Override
	protected final Cursor getAllIdTitle() {
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE },
				ContactsContract.Groups.DELETED + "=? AND "+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?" , 
				new String[] { "0", "USIM Account" }, 
				null);
	}
}
