/*
 * Contact DAO that narrows raw-contact queries with getDeletedContactFilter. getAllEntityId and
 * queryNumberCursor also append getExtraSelection. Each of the three queries falls back to the
 * SYSContactDaoV2 version when it yields no rows. The two id-collecting methods catch every
 * Throwable, log it and return, so the list can be left partly filled.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class BBK_VIVO_Y3t_ContactDaoV2 extends SYSContactDaoV2 {
	
	public BBK_VIVO_Y3t_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected void getAllEntityId(ArrayList<String> oldIdList) {
		Cursor cursor = null;
		try {
			//区分SIM/USIM/Phone联系人
			String str = getExtraSelection();
			// The extra selection is joined straight after the closing parenthesis, so it must
			// start with its own operator, such as AND, or be empty.
			cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {Data._ID},
					"(" +getDeletedContactFilter() + ")" + str, null,null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					oldIdList.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				 // An empty or null result uses the base class's ids instead, so a result with no
				 // rows never leaves the list empty by itself.
				 super.getAllEntityId(oldIdList);
			}
		} catch (Throwable e) {
			Logger.e("BBK_VIVO_Y3t_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	protected Cursor queryNumberCursor() {
		//区分SIM/USIM/Phone联系人
		Cursor cursor = null;
		try {
			String str = getExtraSelection();
			cursor = contentResolver.query(RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID }, 
					"(" +getDeletedContactFilter() + ")" + str, null, null);
		} catch (Throwable e) {
			Logger.e("BBK_VIVO_Y3t_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		} 
		
		// When the query fails, returns null or has no rows, the base cursor is returned instead.
		// Otherwise the cursor is returned already on its first row, and the caller must close it.
		if(cursor == null || !cursor.moveToFirst() ){
			if (cursor != null) {
				cursor.close();
			}
			cursor = super.queryNumberCursor();
		}
		
		return cursor;
	}

	@Override
	protected void getAllEntityId4DelAll(ArrayList<String> oldIdList) {
		Cursor cursor = null;
		try {
			// Unlike getAllEntityId, this query adds no extra selection, so it covers contacts of
			// every remaining account type.
			cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {Data._ID},
					getDeletedContactFilter(), null,null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					oldIdList.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId4DelAll(oldIdList);
			}
		} catch (Throwable e) {
			Logger.e("BBK_VIVO_Y3t_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 排除已删除的联系人及SIM0/USIM1账户下的联系人
	protected String getDeletedContactFilter() {
		return "deleted = 0 AND account_name <> 'SIM0' AND account_name <> 'USIM1'";
	}
	
}
