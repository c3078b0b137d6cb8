/*
 * Keeps undeleted raw contacts whose account name is neither 'SIM0' nor 'USIM0', and places
 * inserted raw contacts in the 'default' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 不备份sim0和usim0账户联系人
 *
 *
 */
public class DefaultSim0ContactDao extends BaseRawContactDao {

	public DefaultSim0ContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
            // Rows with a null account_name fail both inequalities and are left out as well.
            return "deleted = 0 AND account_name <> 'SIM0' AND account_name <> 'USIM0'";
	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Account name and type are set together on the same builder.
		return builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
	}

}
