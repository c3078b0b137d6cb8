/*
 * Filters reads on account type, keeping undeleted raw contacts whose type is null or differs from
 * "vnd.sec.contact.sim". Batch-inserted rows are tagged with "vnd.sec.contact.phone" as both name
 * and type.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_S5830_ContactV2 extends SIM_Base_ContactDaoV2 {

	public SumSung_S5830_ContactV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The explicit null branch is needed because "<>" alone drops rows with no account type.
		return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_TYPE
				+ " is null" + " or " + RawContacts.ACCOUNT_TYPE
				+ " <> 'vnd.sec.contact.sim')";
	}

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                "vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
    }

}
