/*
 * Overrides only setAccountValues, so builders passed to it get account name Phone and account
 * type com.android.huawei.phone, and every other behaviour comes from SYSContactDaoV2.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_T8951_ZhenXi13_ContactDaoV2 extends SYSContactDaoV2 {
	public HW_T8951_ZhenXi13_ContactDaoV2(Context context) {
		super(context);
	}

  @Override
  protected ContentProviderOperation.Builder setAccountValues(ContentProviderOperation.Builder builder) {
    return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(
        RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
  }
}
