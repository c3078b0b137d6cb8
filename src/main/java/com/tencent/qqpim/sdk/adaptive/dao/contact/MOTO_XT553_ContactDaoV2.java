/*
 * Contact access for this device that limits the parent's raw-contact lookups to rows that are not
 * deleted and whose account_name is neither 'g-contacts' nor 'c-contacts'. New rows are stamped
 * with the 'phone-contacts' account. queryNumber, getAllEntityId and getAllEntityIds each run the
 * limited query first. They fall back to the SYSContactDaoV2 method only when that query gives no
 * rows, or, in queryNumber, when it throws.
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

public class MOTO_XT553_ContactDaoV2 extends SYSContactDaoV2 {
	
	public MOTO_XT553_ContactDaoV2(Context c) {
		super(c);
	}
	
	@Override
	protected Cursor queryNumber() {

		Cursor cursor = null;

		// A throw leaves cursor null, so control goes to the parent's queryNumber below.
		try {
		    	String extraSelection = getExtraSelection();
			// The inequality tests drop rows whose account_name is null, since a comparison with
			// NULL is never true. getExtraSelection's text follows the parenthesis directly.
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
		            new String[] {ContactsContract.RawContacts._ID},
		            "(" + RawContacts.DELETED + " = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts' )" + extraSelection,
		            null, null);

		} catch (Throwable e) {
			Logger.e("MOTO_XT553_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		}

		// An empty cursor is closed before it is replaced, so only one cursor ever reaches the
		// caller. That caller then owns it and must close it.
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
	    	String extraSelection = getExtraSelection();
	    cursor = contentResolver.query(
	            RawContacts.CONTENT_URI,
	            new String[] {
	                    Contacts._ID
	            },
	            "(" + RawContacts.DELETED + " = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts' )" + extraSelection,
	            null,
	            null);
            // Example: zero rows from the limited query means the parent's IDs are used instead.
            // Five rows means five IDs are added and the parent is not called.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dest.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                // This call sits inside the try, so a failure in the parent is also caught and
                // only logged.
                super.getAllEntityId(dest);
            }
        } catch (Throwable e) {
            Logger.e("MOTO_XT553_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
        	if (null != cursor) {
        		cursor.close();
        	}
        }
    }
    
    @Override
    public void getAllEntityIds(ArrayList<String> dest){
		
		Cursor cursor = null;
		try {
			// Same filter as getAllEntityId but without the extra selection.
			cursor = contentResolver.query(
			            RawContacts.CONTENT_URI,
			            new String[] {
			                    Contacts._ID
			            },
			            RawContacts.DELETED + " = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts' ",
			            null,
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
			Logger.e("MOTO_XT553_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
	    	if (null != cursor) {
	    		cursor.close();
	    	}
		}
    	
	}
	
    @Override
    protected ContentProviderOperation.Builder applyAccount(ContentProviderOperation.Builder builder) {
        // Sets both account columns on the caller's builder and returns it for chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "phone-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.contacts.phone");
    }
}
