/*
 * Reads every non-deleted group, id and title, with no account filter. New group rows get a fixed
 * unconnected account, with SHOULD_SYNC and DIRTY set to 0.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MOTO_MB200_GroupDaoV2 extends SYSContactGroupDaoV2 {
	
	public MOTO_MB200_GroupDaoV2(Context context) {
        super(context);        
    }
	@Override
	protected final Cursor queryGroupCursor() {
		// Only DELETED is filtered, bound to "0", so groups of every account type are returned.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI, 
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE }, 
				ContactsContract.Groups.DELETED + "=?" , 
				new String[] { "0" }, 
				null);
	}
	   @Override
	   protected final void fillAccount(ContentValues value) {
	        // The inherited account info is not read; every row gets the same account and 0 for
	        // both sync flags.
	        value.put(ContactsContract.Groups.ACCOUNT_NAME, "Contacts");
	        value.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
	        value.put(ContactsContract.Groups.SHOULD_SYNC, 0);
	        value.put(ContactsContract.Groups.DIRTY, 0);
	    }
}
