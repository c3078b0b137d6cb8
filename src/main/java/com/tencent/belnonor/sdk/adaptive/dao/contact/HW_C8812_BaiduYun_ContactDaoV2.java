/*
 * Contact DAO variant that changes only the account written on insert builders. applyAccountValues
 * adds a fixed "default" account name and a matching fixed account type to the given builder and
 * returns it for further chaining.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_C8812_BaiduYun_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_C8812_BaiduYun_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
		return (builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default"));
	}
}
