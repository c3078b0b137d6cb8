/*
 * Contact access for this device that limits the parent's raw-contact queries to rows with deleted
 * = 0 and an account_name other than 'g-contacts' or 'c-contacts'. It also gives new contacts the
 * 'phone-contacts' account. Each override runs its limited query first and uses the
 * SYSContactDaoV2 version when that query returns no rows. queryNumberCursor hands an open cursor
 * to the caller. The two ID collectors close their own cursors.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class MOTO_XT532_ContactDaoV2 extends SYSContactDaoV2 {
	
	public MOTO_XT532_ContactDaoV2(Context context) {
        super(context);
    }

	@Override
	protected Cursor queryNumberCursor() {
    	
    	Cursor cursor = null;
    	
    	// If the query throws, the error is only logged and cursor stays null, so the check below
    	// sends the call to the parent.
    	try {
    		String extraSelection = getExtraSelection();
    		// Rows with a null account_name are left out, because NULL <> 'g-contacts' is not true
    		// in SQL. The text from getExtraSelection is placed directly after the closing
    		// parenthesis, with no operator added here.
    		cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
    	            new String[] {ContactsContract.RawContacts._ID},
    	            "(deleted = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts')" + extraSelection,
    	            null, null);
		} catch (Throwable e) {
			Logger.e("MOTO_XT532_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		}
		
		// moveToFirst is the emptiness test. When rows exist, the returned cursor is already on
		// the first row.
		if (cursor == null || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			cursor = super.queryNumberCursor();
		}
		
		return cursor;
    }
    
    @Override
    protected void getAllEntityId(ArrayList<String> dest) {
    	
    	Cursor cursor = null;
		try {
			String extraSelection = getExtraSelection();
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
		            new String[] {ContactsContract.RawContacts._ID},
		            "(deleted = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts' )"+ extraSelection,
		            null, null);
        
	        // The parent fills dest only when this query is empty, so the two result sets are
	        // never mixed. For example, three matching rows add three IDs and the parent is
	        // skipped.
	        if (cursor != null && cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	                dest.add(cursor.getString(0));
	                cursor.moveToNext();
	            } 
	        } else {
	        	super.getAllEntityId(dest);
	        }
		} catch (Throwable e) {
			// If the loop fails partway, the IDs already added stay in dest and the parent is not
			// called.
			Logger.e("MOTO_XT532_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
	    	if (null != cursor) {
	    		cursor.close();
	    	}
		}
    	
    }
    
    @Override
    public void  getAllEntityId4DelAll(ArrayList<String> dest){
		
		Cursor cursor = null;
		try {
			// Uses the same account filter without getExtraSelection, so every matching raw
			// contact is listed.
			cursor = contentResolver.query(
			            RawContacts.CONTENT_URI,
			            new String[] {
			                    Contacts._ID
			            },
			            "deleted = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts' ",
			            null,
			            null);

	        if (cursor != null && cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	                dest.add(cursor.getString(0));
	                cursor.moveToNext();
	            }
	        } else {
	            super.getAllEntityId4DelAll(dest);
	        }
		} catch (Throwable e) {
			Logger.e("MOTO_XT532_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
	    	if (null != cursor) {
	    		cursor.close();
	    	}
		}
    	
	}
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Every operation built with this builder gets these two account values.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "phone-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.contacts.phone");
    }
}
