/*
 * Base for device adapters that read raw contact ids through a SQL selection supplied by a
 * subclass. Subclasses override getSelection. The listing and count queries wrap that selection in
 * parentheses and append getFilterString, while the delete-all listing uses it alone. Each path
 * falls back to the SYSContactDaoV2 defaults when the query gives no cursor or throws. The two
 * listings call sysAdaptiveLocalContactZero when nothing was collected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 按 getSelection() 的条件从 RawContacts 表查询联系人，查询失败时回退到默认实现
 * 
 */
public class SIM_Base_ContactDaoV2 extends SYSContactDaoV2 {

	public SIM_Base_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * Empty by default; subclasses return a full condition such as "deleted = 0 AND ...".
	 */
	protected String getSelection() {
		return "";
	}

	/**
	 * Fills idList using the subclass filter. A null cursor or a thrown error falls back to the
	 * base loader. An empty result uses sysAdaptiveLocalContactZero instead.
	 */
	@Override
	protected final void getAllEntityIdDefault(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				String Phone_ID = getFilterString();
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					"("+ getSelection() + ")"+ Phone_ID, 
					null, 
					null);
				if(cursor != null) {
					// The result of moveToFirst is not checked; on an empty cursor isAfterLast is
					// true, so the loop does not run.
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						idList.add(cursor.getString(0));
						cursor.moveToNext();
					}
					// 查询结果为空时改用备用方式获取
					if (idList.size() <=0) {
						sysAdaptiveLocalContactZero(idList);
					}
				} else {
					super.getAllEntityIdDefault(idList);
				}
			
		} catch(Throwable e) {
			e.printStackTrace();
			// Ids added before the failure stay in idList, and the parent then appends its own.
			super.getAllEntityIdDefault(idList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected Cursor queryNumberDefault() {
		Cursor cursor = null;
		try {
				String Phone_ID = getFilterString();
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					 "("+ getSelection() + ")"+ Phone_ID, 
					null, 
					null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						// The open cursor is handed to the caller, which then owns closing it.
						return cursor;
					} else {
						// An empty result runs the parent query first, then passes both cursors to
						// sysAdaptiveQueryNumberDefault and returns whatever it gives back.
						return sysAdaptiveQueryNumberDefault(super.queryNumberDefault(), cursor);
					}
				}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		// Reached only when the cursor was null or the query threw.
		return super.queryNumberDefault();
	}

	/**
	 * Unlike getAllEntityIdDefault, this applies the subclass filter without the phone-id condition.
	 */
	@Override
	protected final void getAllEntityId4DelAll(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					 getSelection(), 
					null, 
					null);
				if(cursor != null) {
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						idList.add(cursor.getString(0));
						cursor.moveToNext();
					}
					// 查询结果为空时改用备用方式获取
					if (idList.size() <=0) {
						sysAdaptiveLocalContactZero(idList);
					}
				} else {
					super.getAllEntityId4DelAll(idList);
				}
					
		} catch(Throwable e) {
			e.printStackTrace();
			super.getAllEntityId4DelAll(idList);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
