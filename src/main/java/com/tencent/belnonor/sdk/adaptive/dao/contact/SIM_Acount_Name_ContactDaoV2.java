/*
 * Lists raw contact ids while dropping rows whose account name is one of a fixed set of card
 * account names. Both listing methods query every undeleted row with its account columns,
 * lowercase the name with Locale.US and test it with isSimAccountName. When the query returns no
 * rows they defer to the parent listing. The everyday listing adds the getFilterString condition,
 * while the delete-all listing does not.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 过滤 account_name 为 SIM 账户的联系人。
 */
public class SIM_Acount_Name_ContactDaoV2 extends SYSContactDaoV2 {
	
	public SIM_Acount_Name_ContactDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * The match is exact and case-sensitive, and callers lowercase first: "Vnd.Sec.Contact.Sim"
	 * becomes "vnd.sec.contact.sim" and returns true.
	 */
	private static boolean isSimAccountName(String accountName) {
		String accountLowcases[] = {
				"vnd.sec.contact.sim",  
				"vnd.sec.contact.sim2",
				"vnd.sec.contact.sim",
				"g-contacts",//夏普
				"c-contacts",//夏普
				"uim", 
				"UIM", 
				"SIM", 
				"sim",
		};
		for(int i = 0; i < accountLowcases.length; i++) {
			if(accountLowcases[i].equals(accountName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected void getAllEntityIdDefault(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				String Phone_ID = getFilterString();
				// The filter string is appended right after the closing parenthesis with no
				// separator, and the single ? is bound to "0".
				cursor = contentResolver.query(
						RawContacts.CONTENT_URI,
						new String[] {
								RawContacts._ID, 
								RawContacts.ACCOUNT_TYPE,
								RawContacts.ACCOUNT_NAME, 
				        }, 
						"("+ RawContacts.DELETED + "=?)"+Phone_ID, 
						new String[] { "0" }, 
						null);
				// A null or empty cursor hands the whole job to the parent. An exception is only
				// logged, leaving idList with whatever was added before it.
				if(cursor!= null && cursor.moveToFirst()) {
					while(!cursor.isAfterLast()) {
						String account_name = cursor.getString(2);
						// A null account name keeps the row; column 2 is the account name and
						// column 0 the id, following the projection order.
						if (account_name== null || !isSimAccountName(account_name.toLowerCase(Locale.US))) {
							idList.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				} else {
					super.getAllEntityIdDefault(idList);
				}
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same filtering as getAllEntityIdDefault, but without the phone-id condition.
	 */
	@Override
	protected void getAllEntityId4DelAll(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				cursor = contentResolver.query(
						RawContacts.CONTENT_URI,
						new String[] {
								RawContacts._ID, 
								RawContacts.ACCOUNT_TYPE,
								RawContacts.ACCOUNT_NAME, 
				        }, 
						RawContacts.DELETED + "=?", 
						new String[] { "0" }, 
						null);
				// Same fallback rule as the everyday listing: a null or empty result defers to the
				// parent's delete-all listing.
				if(cursor!=null && cursor.moveToFirst()) {
					while(!cursor.isAfterLast()) {
						String account_name = cursor.getString(2);
						if (account_name==null || !isSimAccountName(account_name.toLowerCase(Locale.US))) {
							idList.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				} else {
					super.getAllEntityId4DelAll(idList);
				}
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	

}
