/*
 * Contact access for this device, built on SIM_Acount_Name_ContactDaoV2, that writes new contacts
 * into the 'local-contacts' account. It narrows queryNumber to rows that are not deleted and whose
 * account_name is neither 'g-contacts' nor 'c-contacts'.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

public class MOTO_XT800_ContactDaoV2 extends
		SIM_Acount_Name_ContactDaoV2 {

	public MOTO_XT800_ContactDaoV2(Context c) {
		super(c);
	}

	@Override
	protected ContentProviderOperation.Builder applyAccount(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts")
				.withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
	}

	
	@Override
	protected Cursor queryNumber() {
    	
    	Cursor cursor = null;
    	
    	try {
			String extraSelection = getExtraSelection();
    		// Rows with a null account_name fail both inequality tests and are excluded. A throw
    		// is logged and leaves cursor null.
    		cursor = contentResolver.query(
    	            ContactsContract.RawContacts.CONTENT_URI,
    	            new String[] {ContactsContract.RawContacts._ID},
    	            "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " <> " + "'g-contacts'" +" AND " + RawContacts.ACCOUNT_NAME + " <> " + "'c-contacts')" + extraSelection,
    	            null, null
    	     );
		} catch (Throwable e) {
			Logger.e("MOTO_XT800_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		}
		// An empty or missing result falls back to the parent's queryNumber. The returned cursor
		// belongs to the caller.
		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			cursor = super.queryNumber();
		}
		
		return cursor;
		
	}
}
