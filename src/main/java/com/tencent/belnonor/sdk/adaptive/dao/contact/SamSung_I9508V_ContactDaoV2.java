/*
 * Same pattern of overrides: the selection keeps undeleted raw contacts unless they are on the
 * single SIM account, and inserts carry a fixed phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_I9508V_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public SamSung_I9508V_ContactDaoV2(Context context) {
		super(context);
	}
	
    @Override
    protected String getSelection() {
    	return "deleted = 0 AND (account_name is null or account_name <> 'primary.sim.account_name')";
    }
    
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // withValue returns the same builder, so the chain sets both columns on the caller's
        // operation.
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }
}
