/*
 * Contact access for this device that counts only rows with deleted = 0 whose account_name equals
 * 'local-contacts'. Each of the three query overrides uses this filter first. When the result is
 * empty it defers to SYSContactDaoV2. queryNumber returns an open cursor for the caller to close.
 * getAllEntityId and getAllEntityIds append string IDs to the caller's list and close their
 * cursors themselves.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class MOTO_XT778_ContactDaoV2 extends SYSContactDaoV2 {
	public MOTO_XT778_ContactDaoV2(Context c) {
        super(c);
    }
	
	@Override
	protected Cursor queryNumber() {

		Cursor cursor = null;

		// A throw here is logged and leaves cursor null, which triggers the parent fallback below.
		try {
			String mExtraSelection = getExtraSelection();

			// The account name is given as a bound argument through the ? placeholder. A row with
			// a null account_name never matches, because NULL = 'local-contacts' is not true.
			String where = "(" + RawContacts.DELETED + " = 0 AND " +RawContacts.ACCOUNT_NAME + " = ? )" ;
			where += mExtraSelection;
			String[] selectionArgs = new String[] {"local-contacts"};

			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID }, where,
					selectionArgs, null);
		} catch (Throwable e) {
			Logger.e("MOTO_XT778_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		}

		// Even when rows exist, the cursor has been moved to the first row before it is returned.
		if (cursor == null || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			cursor = super.queryNumber();
		}

		return cursor;
	}
	
	@Override
	protected void getAllEntityId(ArrayList<String> dest) {
    	
    	Cursor cursor = null;
		try {
			String mExtraSelection = getExtraSelection();
			// Same where clause as queryNumber, so the counted rows and the listed IDs come from
			// the same set.
			String where = "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? )";
			where += mExtraSelection;
			String[] selectionArgs = new String[] {"local-contacts"};

			cursor = contentResolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
					new String[] {ContactsContract.RawContacts._ID},
					where,
					selectionArgs,
		            null);
        
	        // The parent is used only when no local row matches. Its IDs then stand in for these,
	        // not alongside them.
	        if (cursor != null && cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	                dest.add(cursor.getString(0));
	                cursor.moveToNext();
	            } 
	        } else {
	        	super.getAllEntityId(dest);
	        }
		} catch (Throwable e) {
			// IDs added before a failure remain in dest.
			Logger.e("MOTO_XT778_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
	    	if (null != cursor) {
	    		cursor.close();
	    	}
		}
    	
    }
    
    @Override
    public void  getAllEntityIds(ArrayList<String> dest){
		
		Cursor cursor = null;
		try {
			// Without getExtraSelection, this lists every local raw contact that is not deleted.
			String where = RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? " ;
			String[] selectionArgs = new String[] {"local-contacts"};
			cursor = contentResolver.query(
			            RawContacts.CONTENT_URI,
			            new String[] {
			                    Contacts._ID
			            },
			            where,
			            selectionArgs,
			            null);

	        if (cursor != null && cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	                dest.add(cursor.getString(0));
	                cursor.moveToNext();
	            }
	        } else {
	            super.getAllEntityIds(dest);
	        }
		} catch (Throwable e) {
			Logger.e("MOTO_XT778_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
	    	if (null != cursor) {
	    		cursor.close();
	    	}
		}
    	
	}


}
